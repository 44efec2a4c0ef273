/*
 * Robolectric tests for AndroidBug5497WorkaroudNew.assistActivity, which resizes an activity's
 * content view as the visible window shrinks and grows. Content fakes the visible frame by
 * reporting whatever height a test stores, and layout() replays what the window would send: a
 * focus change, then a global layout pass. The assertions read the height the helper writes into
 * the content view's layout params. Together the tests show that a resize happens only while the
 * window has focus, and only when the covered part is large enough.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AndroidBug5497WorkaroudNewTest {

    /** A content view whose visible window frame the test sets, as the keyboard would. */
    static class Content extends FrameLayout {
        /**
         * Bottom edge of the reported frame; it stays 0 until layout() sets it.
         */
        int visibleHeight;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            // The top is 0, so the frame's height is exactly visibleHeight.
            outRect.set(0, 0, 100, visibleHeight);
        }
    }

    private Content content;
    private int rootHeight;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new Content(activity);
        // The params start as MATCH_PARENT, which is the value the no-focus test expects to find
        // unchanged.
        activity.setContentView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AndroidBug5497WorkaroudNew.assistActivity(activity);
        // Read once after setup; every expected height is derived from it.
        rootHeight = content.getRootView().getHeight();
    }

    private void layout(int visibleHeight, boolean focus) throws Exception {
        content.visibleHeight = visibleHeight;
        ViewTreeObserver observer = content.getViewTreeObserver();
        // dispatchOnWindowFocusChange is not public, so it is reached by reflection. Focus is sent
        // before the layout pass, and with false no resize follows.
        Method focusChange = ViewTreeObserver.class.getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
        focusChange.setAccessible(true);
        focusChange.invoke(observer, focus);
        observer.dispatchOnGlobalLayout();
    }

    @Test
    public void keyboardOverAQuarterShrinksTheContentAndItsHideRestoresIt() throws Exception {
        // With a root of 1000, a visible height of 500 leaves 500 covered, which is more than 250,
        // so the height becomes 500. At 800 only 200 is covered, so the height goes back to 1000.
        layout(rootHeight / 2, true);
        assertEquals(rootHeight / 2, content.getLayoutParams().height);
        layout(rootHeight * 4 / 5, true);
        assertEquals(rootHeight, content.getLayoutParams().height);
    }

    @Test
    public void withoutFocusNothingIsResized() throws Exception {
        layout(rootHeight / 2, false);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
    }
}
