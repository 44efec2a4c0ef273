/*
 * Watches touches on a root view for a secret sequence of corner taps and, once the sequence
 * matches, asks for a password before invoking a caller's callback.
 * setHandlingEventsOnClickListener builds an instance bound to the view, and its touch listener
 * feeds each event to onTouchEvent. That method appends a digit for each ACTION_DOWN in the
 * top-left or top-right quarter and clears the sequence after a pause. A full match opens
 * showAuthorizedDialog, whose confirm button compares the typed text with the authority code. The
 * sequence and the password are static fields, so setOrganCode and setAuthorityCode affect every
 * instance, including ones already attached.
 */
package rsdk.webgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rsdk.Util.ResourcesUtil;

/**
 * 处理触摸事件管理类
 */

public class HandlingEventsImple {

    private Activity mActivity = null;
    private HandlingEventsCallback mCallback = null;
    private StringBuilder mStringBuilder = null; // 记录触摸序列
    /**
     * Static and shared by all instances; when it is empty, onTouchEvent uses a built-in default
     * sequence instead.
     */
    private static String mOrganCode ="";   // 触摸序列暗号
    private static String mAuthorityCode =""; // 授权密码
    /**
     * Marks the start of the current tap window rather than the latest tap; it is only updated
     * when the window expires.
     */
    private long mLastClickTime = 0;    // 上次被触摸的时间

    private HandlingEventsImple(Activity activity, View rootView, final HandlingEventsCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        mStringBuilder = new StringBuilder();
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View rootView, MotionEvent event) {
                onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 设置 OnTouchListener 监听器
     */
    public static void setHandlingEventsOnClickListener(Activity activity, View rootView, HandlingEventsCallback callback) {
        // A null argument makes the call a no-op, and no listener is attached.
        if (activity == null || rootView == null || callback == null) {
            return;
        }
        new HandlingEventsImple(activity, rootView, callback);
    }

    public static void setOrganCode(String organCode) {
        mOrganCode = organCode;
    }

    public static void setAuthorityCode(String authorityCode) {
        mAuthorityCode = authorityCode;
    }

    /**
     * 处理触摸事件
     */
    private void onTouchEvent(MotionEvent event) {
        // check time gap.
        long gapTime = System.currentTimeMillis() - this.mLastClickTime;
        // Because the window start only moves here, the whole sequence must be entered within 1500
        // ms of its first tap: with a tap at 0 ms and more taps at 400 and 1200 ms the string
        // grows, but a tap at 1600 ms clears it and counts as the first tap of a new window.
        if (gapTime > 1500) {
            mLastClickTime = System.currentTimeMillis();
            mStringBuilder.setLength(0);
        }

        // 拿到当前屏幕信息
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        int WIDTH = displayMetrics.widthPixels;
        int HEIGHT = displayMetrics.heightPixels;

        // 构建最终授权钥匙
        String key = mOrganCode.isEmpty() ? "12121122" : mOrganCode;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int pointerX = (int) event.getX();
            int pointerY = (int) event.getY();
            // Example on a 1080x1920 screen: x below 270 and y below 480 appends 1, while x above
            // 810 and y below 480 appends 2. WIDTH / 4 * 3 divides first, giving 270 * 3 = 810.
            // Taps anywhere else append nothing.
            if (pointerX < WIDTH / 4 && pointerY < HEIGHT / 4) {
                mStringBuilder.append("1");
            } else if (pointerX > WIDTH / 4 * 3 && pointerY < HEIGHT / 4) {
                mStringBuilder.append("2");
            }
            String currClickKeyCode = mStringBuilder.toString();
            // The match must be exact and is checked on every down event, so extra taps before the
            // sequence block a match until the window resets. After a match, the time and the
            // buffer are cleared so the next tap starts fresh.
            if (currClickKeyCode.equals(key)) {
                mLastClickTime = 0;
                mStringBuilder.setLength(0);
                showAuthorizedDialog();
            }
        }
    }

    /**
     * show Authorized dialog
     */
    public void showAuthorizedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final EditText edittext = new EditText(mActivity);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置输入框的左边和右边距
        lp.setMargins(10, 0, 10, 0);
        // The margins are raw pixels, not density-independent units.
        edittext.setLayoutParams(lp);

        builder.setView(edittext);
        builder.setTitle("请输入密码");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty authority code falls back to the webgame_authority_code setting. The
                // callback runs only on an exact match; a wrong entry just closes the dialog.
                String authorityCode = mAuthorityCode.isEmpty()
                        ? mActivity.getString(ResourcesUtil.getStringId(mActivity, "webgame_authority_code")) : mAuthorityCode;
                if(edittext.getText().toString().equals(authorityCode))
                {
                    mCallback.handlingEventsListener();
                }
            }
        });
        builder.show();
    }

    /**
     * handling events call back interface
     */

    public interface HandlingEventsCallback {
        void handlingEventsListener();
    }
}
