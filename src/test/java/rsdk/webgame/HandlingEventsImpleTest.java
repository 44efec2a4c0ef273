/*
 * Robolectric tests for HandlingEventsImple's hidden gesture on a view. Taps near the left edge
 * count as one symbol and taps near the right edge as another. When the tapped sequence matches
 * the organ code within one and a half seconds of the first tap, a password dialog opens, and the
 * right authority code runs the registered callback. tap() turns a digit string into ACTION_DOWN
 * events, and advance() moves the looper clock so the time window can be tested. The codes are
 * static, so one setter call changes them for every registered view.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis() follows the test's clock.
@Config(instrumentedPackages = "rsdk.webgame")
public class HandlingEventsImpleTest {

    private Activity activity;
    private FrameLayout root;
    /**
     * Counts how many times the callback has run; it is the only sign of a successful password.
     */
    private int calls;
    /**
     * Screen width in pixels, used to place taps at the left and right edges.
     */
    private int width;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // Empty codes select the defaults: the first test opens the dialog with the default tap
        // code and runs the callback with the default password.
        HandlingEventsImple.setOrganCode("");
        HandlingEventsImple.setAuthorityCode("");
        // The callback only increments calls, so each assertion reads how many times the password
        // was accepted.
        HandlingEventsImple.setHandlingEventsOnClickListener(activity, root, () -> calls++);
        // The tap window counts from the first tap: start well past time zero.
        SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + 10_000);
        // Clears dialogs left by earlier tests, so getLatestDialog sees only this test's dialogs.
        ShadowDialog.reset();
    }

    private void tap(String code) {
        for (char c : code.toCharArray()) {
            // '1' taps at x = 1 and '2' at width − 1. Any other character taps the middle, which
            // counts as neither side.
            float x = c == '1' ? 1 : c == '2' ? width - 1 : width / 2f;
            // Only ACTION_DOWN events are sent, so the gesture is driven by presses alone.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0);
            root.dispatchTouchEvent(down);
        }
    }

    private void advance(long ms) {
        // Advancing the main looper also advances System.currentTimeMillis inside the instrumented
        // package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void answer(AlertDialog dialog, String password) {
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button's click posted before the test checks calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void defaultCodeAndPasswordRunTheCallback() {
        tap("12121122");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        answer(dialog, "ray8888");
        assertEquals(1, calls);
    }

    @Test
    public void wrongPasswordAndOtherTapsDoNothing() {
        // The middle tap is ignored: the dialog still opens, and only the wrong password keeps
        // calls at 0.
        tap("1212x1122");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        answer(dialog, "wrong");
        assertEquals(0, calls);

        // An extra tap up front means the sequence can never equal the key before the window ends.
        ShadowDialog.reset();
        // Waits past the window so the next taps start a new sequence.
        advance(2000);
        tap("112121122");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void windowOfOneAndAHalfSecondsCountsFromTheFirstTap() {
        // The last tap comes 1000 ms after the first, inside the 1500 ms window, so the dialog
        // shows.
        tap("1212");
        advance(1000);
        tap("1122");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        advance(2000);
        tap("1212");
        // Here 1600 ms separate the halves, more than 1500, so the sequence expires and no dialog
        // appears.
        advance(1600);
        tap("1122");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void codesSetOnceApplyToEveryInstance() {
        // A two-tap code and a new password replace the defaults for every instance.
        HandlingEventsImple.setOrganCode("21");
        HandlingEventsImple.setAuthorityCode("pw");
        tap("21");
        // The default password is now refused.
        answer((AlertDialog) ShadowDialog.getLatestDialog(), "ray8888");
        assertEquals(0, calls);
        advance(2000);
        tap("21");
        answer((AlertDialog) ShadowDialog.getLatestDialog(), "pw");
        assertEquals(1, calls);
    }
}
