/*
 * Resizes the first child of the activity's content frame so it ends above the soft keyboard, and
 * returns it to full height when the keyboard hides. A global layout listener triggers the check,
 * but only while isTopActivity finds that the front task's top activity has a class name
 * containing "MainActivity". possiblyResizeChildOfContent reads the visible frame's bottom through
 * computeUsableHeight and edits the child's layout params only when that value differs from the
 * last one it handled.
 */
package rsdk.webgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

public class AndroidBug5497Workaround {

    private static final String TAG = "Bug5497";
    private View mChildOfContent;
    /**
     * Last visible frame bottom acted on; it stays 0 until the first resize, so the first
     * measurement counts as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(final Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // This runs on every layout pass, so the task lookup and its log lines repeat each
                // time a layout happens.
                if (isTopActivity(activity))
                    possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
    private void possiblyResizeChildOfContent() {
        Log.d(TAG, "possiblyResizeChildOfContent invoked!");
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // 隐藏键盘时使用整个高度，显示时使用一小块高度
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight(); // 获取屏幕的高度
            Log.d(TAG, "usableHeightSansKeyboard =" + usableHeightSansKeyboard);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow; // 获取软键盘的高度
            // Example: root height 2000 and bottom 1200 give 800, which is more than 2000 / 4 =
            // 500, so the height becomes 1200; bottom 1950 gives 50, so the height returns to
            // 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘高度超过屏幕的四分之一
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                Log.d(TAG, "keyboard probably just became visible! height =" + frameLayoutParams.height);
            } else {
                // 键盘已隐藏
                Log.d(TAG, "keyboard probably just became hidden");
                frameLayoutParams.height = usableHeightSansKeyboard;
                Log.d(TAG, "keyboard probably just became hidden! height =" + frameLayoutParams.height);
            }
            mChildOfContent.requestLayout();
            // Stored only after a change, so later layouts with the same bottom skip both the
            // params edit and requestLayout, which would itself cause another layout pass.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The bottom is used without subtracting top because it is compared with the root view
        // height, which is also measured from the top of the screen.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        Log.d(TAG, "r.bottom = " + r.bottom);
        return (r.bottom);  // 使用可见区域的底部坐标
    }

    /**
     * 判断栈顶的 Activity 是否为 MainActivity
     */
    private boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested. The test that follows is a substring match on the
        // fully qualified class name, so any class whose name contains MainActivity counts as top.
        List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo ar = rt.get(0);
        ComponentName cn = ar.topActivity;
        Log.d(TAG, "isTopActivity = " + cn.getClassName());
        boolean isTop = cn.getClassName().contains("MainActivity");
        Log.d(TAG, "isTop = " + isTop);
        return isTop;
    }
}
