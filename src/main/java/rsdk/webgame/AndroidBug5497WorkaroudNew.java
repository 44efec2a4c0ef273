/*
 * Shrinks the first child of the activity's content frame to the visible window height when the
 * soft keyboard appears, and restores it to the root view's height when the keyboard goes. The
 * constructor registers two view tree listeners: a window focus listener keeps mHasFocus current,
 * and a global layout listener calls possiblyResizeChildOfContent only while the window has focus.
 * That method compares the visible frame height with the last value it handled and rewrites the
 * child's FrameLayout height only when the value changes.
 */
package rsdk.webgame;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497WorkaroudNew {

    private static final String TAG = "Bug5497";
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    private boolean mHasFocus;
    /**
     * Zero until the first resize, so any nonzero first measurement counts as a change.
     */
    private int usableHeightPrevious;

    public static void assistActivity (Activity activity) {
        new AndroidBug5497WorkaroudNew(activity);
    }

    private AndroidBug5497WorkaroudNew(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "webview focus: YES");
                    mHasFocus = true;
                } else {
                    Log.d(TAG, "webview focus: NO");
                    mHasFocus = false;
                }
            }
        });

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (mHasFocus)
                    possiblyResizeChildOfContent();
            }
        });
        // The cast requires the child's parent to be the content FrameLayout, and later resizes
        // edit this same params object in place.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Example: root height 2000 and visible height 1200 give a difference of 800, which is
            // more than 500, so the height becomes 1200; a visible height of 1900 gives 100, so
            // the height resets to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Subtracting top means a status bar inset lowers the usable height as well as the
        // keyboard does.
        return (r.bottom - r.top);
    }
}
