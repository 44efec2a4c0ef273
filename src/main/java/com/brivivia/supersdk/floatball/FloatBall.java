/*
 * Shows a draggable floating ball above an activity as an application window added through the
 * WindowManager, with a horizontal menu window that opens beside it. The constructor builds window
 * params and views and measures them at once, so show() and toggleMenu() can place windows before
 * anything is attached. Touches on the ball either drag it once they pass a slop of 10
 * density-scaled pixels, snapping it to the nearer side edge on release, or count as a tap that
 * opens or closes the menu. Each release and each menu close posts a HideRunnable 3 seconds later
 * carrying the current hideToken; a newer touch bumps the token so the older runnable does
 * nothing, while a matching one slides the ball half off its edge. updateLayout acts only between
 * show() and hide(), so show() must come before position changes reach the screen.
 */
package com.brivivia.supersdk.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.SdkContext;
import com.brivivia.supersdk.core.TaskScheduler;
import com.brivivia.supersdk.utils.LogUtil;
import com.brivivia.supersdk.utils.R;

public class FloatBall {
  /**
   * Static, so every instance shares the activity of the last one constructed; status bar lookups
   * in the touch and menu code use it.
   */
  private static Activity activity;

  private WindowManager windowManager;
  private WindowManager.LayoutParams floatParams;
  private WindowManager.LayoutParams menuParams;
  private View floatView;
  private LinearLayout menuView;
  /**
   * Tracks whether menuView is currently added to windowManager; showMenu and hideMenu keep it in
   * step so the view is never added twice or removed when absent.
   */
  private boolean menuShown = false;
  private int[] screenSize;

  /**
   * Generation counter for HideRunnable: each ACTION_DOWN increments it, and a runnable acts only
   * if the value it captured still matches.
   */
  private int hideToken;
  /**
   * Last y written to the ball window by updateLayout, which toggleMenu uses to centre the menu on
   * the ball; it stays unchanged while the ball is detached.
   */
  private int floatY;
  /**
   * Static, read by isVisible; set by setVisible only while attached and cleared by hide.
   */
  private static boolean visible;

  /**
   * True between show() and hide(), that is while floatView is added to windowManager.
   */
  private boolean attached;

  /**
   * initParams runs first because it creates windowManager and touchSlop. Screen size is read once
   * here and is not refreshed later, for example after rotation.
   */
  public FloatBall(Activity activity) {
    FloatBall.activity = activity;
    initParams();
    initViews();
    screenSize = getScreenSize(activity);
  }

  private void initParams() {
    windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
    floatParams = new WindowManager.LayoutParams();
    floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    floatParams.format = PixelFormat.RGBA_8888;
    // Not focusable keeps key input with the game, not touch modal passes touches outside the
    // small window to the windows behind it, and no limits lets x go negative so the ball can sit
    // half off-screen.
    floatParams.flags =
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    // LEFT|TOP makes x and y plain pixel offsets from the top-left corner, which every position
    // calculation in this class assumes.
    floatParams.gravity = Gravity.LEFT | Gravity.TOP;
    floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    menuParams = new WindowManager.LayoutParams();
    menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    menuParams.format = PixelFormat.RGBA_8888;
    menuParams.flags =
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    menuParams.gravity = Gravity.LEFT | Gravity.TOP;
    menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // Drag threshold of 10 dp converted to pixels; for example, density 3.0 gives 30 px.
    touchSlop = (int) (displayMetrics.density * 10);
  }

  private void initViews() {

    floatView = new FrameLayout(activity);
    ImageView ballIcon = new ImageView(activity);
    ballIcon.setBackgroundResource(R.drawable.bbbt_ic_new_game);
    // Ball icon size is 150 by 150 raw pixels, not dp; the menu uses the same 150 px height so its
    // icon lines up with the ball.
    LinearLayout.LayoutParams ballIconParams = new LinearLayout.LayoutParams(150, 150);
    ballIconParams.gravity = Gravity.CENTER;
    ballIcon.setLayoutParams(ballIconParams);
    ((FrameLayout) floatView).addView(ballIcon);

    menuView = new LinearLayout(activity);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 150);
    menuView.setBackgroundResource(R.drawable.bbbt_float_menu_bg);
    menuView.setLayoutParams(layoutParams);
    menuView.setOrientation(LinearLayout.HORIZONTAL);
    ImageView menuIcon = new ImageView(activity);
    menuIcon.setBackgroundResource(R.drawable.bbbt_ic_new_game);
    LinearLayout.LayoutParams menuIconParams = new LinearLayout.LayoutParams(150, 150);
    menuIcon.setLayoutParams(menuIconParams);
    menuView.addView(menuIcon);

    TextView textView = new TextView(activity);
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.parseColor("#000000"));
    textView.setTextSize(12);
    textView.setText("切换小号");
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER;
    textParams.leftMargin = 20;
    textParams.rightMargin = 50;
    textView.setLayoutParams(textParams);
    menuView.addView(textView);

    // A tap on the text passes the current user's id and token to onSwitchAccount; with no current
    // user it does nothing, and with no callback registered it only logs a hint.
    textView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (SdkContext.getStateChangeCallback() != null) {
              UserInfo userInfo = SdkContext.getCurrentUser();
              if (userInfo != null) {
                SdkContext.getStateChangeCallback().onSwitchAccount(userInfo.getUserId(), userInfo.getToken());
              }
            } else {
              LogUtil.print("请设置切换账号监听-->ChudianSDK.setStateChangeCallback");
            }
          }
        });

    // Measures with an unspecified spec of size 0 so measured sizes are non-zero before
    // attach. show() and toggleMenu position windows from these sizes.
    menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 初始化后马上调用getWidth();会出现为0的情况！！
    floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    menuView.setOnTouchListener(
        new View.OnTouchListener() {
          @SuppressLint("ClickableViewAccessibility")
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // While the menu is open, a touch inside the menu but outside ballArea (the ball-sized
            // area at its left) returns false so the text can take the click. Any other touch closes
            // the menu and is consumed.
            if (isMenuShown()) {
              int x = (int) event.getX();
              int y = (int) event.getY();
              Rect rect = new Rect();
              menuView.getGlobalVisibleRect(rect);
              Rect ballArea = new Rect();
              ballArea.left = rect.left;
              ballArea.right = ballArea.left + floatView.getWidth();
              ballArea.top = (rect.bottom - rect.top) / 2 - floatView.getHeight() / 2;
              ballArea.bottom = (rect.bottom - rect.top) / 2 + floatView.getWidth() / 2;
              if (rect.contains(x, y) && !ballArea.contains(x, y)) {
                return false; // 继续向下传递
              } else {
                toggleMenu();
                return true;
              }
            }
            return false;
          }
        });
    floatView.setOnTouchListener(
        new View.OnTouchListener() {
          // moved marks whether this gesture passed the slop, downRawX and downRawY hold its start
          // in screen coordinates, and lastX and lastY hold the last clamped position.
          private boolean moved = false;
          private int downRawX;
          private int downRawY;
          private int lastX;
          private int lastY;

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                // Bumping the token cancels any pending tuck-away so the ball can't slide off
                // while being touched.
                hideToken++;
                moved = false;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();

                // A tucked ball is pulled fully back to its nearer edge on touch down; for
                // example, with width 1080 an x of -75 becomes 0, and an x of 1005 becomes 1080
                // minus the ball width.
                if (floatParams.x <= screenSize[0] / 2) {
                  floatParams.x = 0;
                } else {
                  floatParams.x = screenSize[0] - floatView.getMeasuredWidth();
                }

                updateLayout(floatView, floatParams);
                break;
              case MotionEvent.ACTION_UP:
                // After a drag the ball snaps to the side nearer lastX from the final move; a
                // touch that never passed the slop is treated as a tap.
                if (moved) {
                  moved = false;
                  if (lastX <= screenSize[0] / 2) { // 拖动结束后贴靠到屏幕左边缘
                    floatParams.x = 0;
                    updateLayout(floatView, floatParams);
                  } else {
                    floatParams.x = screenSize[0] - floatView.getMeasuredWidth();
                    updateLayout(floatView, floatParams);
                  }
                } else {
                  toggleMenu();
                }
                TaskScheduler.postDelayed(new HideRunnable(hideToken), 3000);
                break;
              case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, not from the previous move, so slow
                // drift adds up until it passes the slop.
                if (Math.abs(event.getRawX() - downRawX) > touchSlop
                    || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                  moved = true;
                  if (isMenuShown()) {
                    toggleMenu();
                  }

                  // Centres the ball under the finger: rawX 500 with a 150 px ball gives left 425.
                  // It is then clamped horizontally to the screen and vertically between the
                  // status bar and the screen bottom.
                  int left = (int) event.getRawX() - floatView.getMeasuredWidth() / 2;
                  int top = (int) event.getRawY() - floatView.getMeasuredHeight() / 2;

                  if (left < 0) {
                    left = 0;
                  }
                  if (left > screenSize[0] - floatView.getMeasuredWidth()) {
                    left = screenSize[0] - floatView.getMeasuredWidth();
                  }

                  int statusBarHeight = getStatusBarHeight(activity);
                  if (top < statusBarHeight) // 不能拖动到状态栏
                  {
                    top = statusBarHeight;
                  }
                  if (top > screenSize[1] - floatView.getMeasuredHeight()) // 不能拖动到屏幕之外
                  {
                    top = screenSize[1] - floatView.getMeasuredHeight();
                  }

                  floatParams.x = lastX = left;
                  floatParams.y = lastY = top;

                  updateLayout(floatView, floatParams);
                } else {
                  moved = false;
                }
                // Drag moves are consumed; moves within the slop are passed on.
                return moved;
              default:
                break;
            }
            return false;
          }
        });
  }

  /**
   * Does nothing while detached, because WindowManager.updateViewLayout throws for a view that
   * isn't added.
   */
  private void updateLayout(View view, WindowManager.LayoutParams params) {
    if (attached) {
      windowManager.updateViewLayout(view, params);
      this.floatY = params.y;
    }
  }

  private int touchSlop;

  /**
   * Does nothing when the float ball is disabled in SdkContext or already attached. The ball
   * starts half off the left edge and vertically centred, for example x -75 and y (1920-150)/2 =
   * 885; the menu is only placed here and is added later by showMenu.
   */
  public void show() {
    if (!SdkContext.isFloatBallEnabled()) {
      return;
    }

    if (attached) {
      return;
    }
    attached = true;

    floatParams.x = -floatView.getMeasuredWidth() / 2;
    floatParams.y = (screenSize[1] - floatView.getMeasuredHeight()) / 2;

    menuParams.x = 0;
    menuParams.y = (screenSize[1] - menuView.getMeasuredHeight()) / 2;

    windowManager.addView(floatView, floatParams);
    setVisible(true);
  }

  /**
   * Removes the ball and any open menu; visible is cleared even if the ball was not attached.
   */
  public void hide() {
    if (attached) {
      attached = false;
      windowManager.removeView(floatView);
      if (isMenuShown()) {
        hideMenu();
      }
    }
    visible = false;
  }

  /**
   * GONE hides the ball but leaves its window attached; hiding also closes the menu. Calls made
   * before show() change nothing.
   */
  public void setVisible(boolean visible) {
    if (attached) {
      if (visible) {
        floatView.setVisibility(View.VISIBLE);
      } else {
        floatView.setVisibility(View.GONE);
        if (isMenuShown()) {
          hideMenu();
        }
      }
      FloatBall.visible = visible;
    }
  }

  public static boolean isVisible() {
    return visible;
  }

  private boolean isMenuShown() {
    return menuShown;
  }

  /**
   * Opening adds the menu, then moves the ball up or down so the menu, centred on it, stays
   * between the status bar and the bottom. Example: screen 1920, menu and ball both 150 high gives
   * bottomMax 1920-75-75 = 1770 and topMax equal to the status bar height.
   */
  private void toggleMenu() {
    if (isMenuShown()) {
      hideMenu();
    } else {
      showMenu();

      // Remeasures so the clamping uses the menu's current size.
      menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

      int bottomMax = screenSize[1] - menuView.getMeasuredHeight() / 2 - floatView.getMeasuredHeight() / 2;
      if (floatY > bottomMax) {
        floatParams.y = bottomMax;
        updateLayout(floatView, floatParams);
      }

      int topMax = getStatusBarHeight(activity) + (menuView.getMeasuredHeight() / 2 - floatView.getMeasuredHeight() / 2);
      if (floatY < topMax) {
        floatParams.y = topMax;
        updateLayout(floatView, floatParams);
      }

      // The menu is re-centred on the ball only for a positive floatY; otherwise it keeps the y
      // set in show().
      if (floatY > 0) {
        menuParams.y = floatY - menuView.getMeasuredHeight() / 2 + floatView.getMeasuredHeight() / 2;
        windowManager.updateViewLayout(menuView, menuParams);
      }
    }
  }

  private void showMenu() {
    if (!menuShown) {
      windowManager.addView(menuView, menuParams);
      menuView.setVisibility(View.VISIBLE);
      menuShown = true;
    }
  }

  private void hideMenu() {
    if (menuShown) {
      windowManager.removeView(menuView);
      menuView.setVisibility(View.GONE);
      menuShown = false;
      // Closing the menu restarts the 3-second tuck-away with the current token.
      TaskScheduler.postDelayed(new HideRunnable(hideToken), 3000);
    }
  }

  /**
   * Returns {width, height} in pixels from the application's display metrics.
   */
  private int[] getScreenSize(Context context) {
    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

    int[] s = new int[2];
    s[0] = dm.widthPixels;
    s[1] = dm.heightPixels;

    return s;
  }

  /**
   * Looks up the platform status_bar_height dimension by name and converts it to pixels.
   */
  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  // 悬浮球停留3s后缩进屏幕边缘一半
  private class HideRunnable implements Runnable {
    /**
     * Value of hideToken when this runnable was posted.
     */
    private int token;

    public HideRunnable(int token) {
      this.token = token;
    }

    @Override
    public void run() {
      // Skips while the menu is open or after a newer touch; otherwise slides half the ball past
      // its nearer edge, for example with width 1080 and a 150 px ball, x becomes -75 on the left
      // or 1005 on the right.
      if (!isMenuShown()) {
        if (token == hideToken) {
          if (floatParams.x <= screenSize[0] / 2) {
            floatParams.x = -floatView.getMeasuredWidth() / 2;
          } else {
            floatParams.x = screenSize[0] - floatView.getMeasuredWidth() / 2;
          }
          updateLayout(floatView, floatParams);
        }
      }
    }
  }
}
