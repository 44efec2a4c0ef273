/*
 * Robolectric tests for the SDK's login, floating ball, ball menu, lifecycle, logout, pay, role
 * and exit calls. Each test starts logged in. It finds the ball and its menu as windows added to
 * the shadowed WindowManager, picked by exact view class. Time moves only through idle, which runs
 * the paused main looper for a given span, so the three-second tuck can be timed to the
 * millisecond. Callback events are appended in order to one StringBuilder and compared as a whole
 * string, so an extra or a missing callback fails the test.
 */
package com.brivivia.supersdk.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.core.SdkContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The screen is 320 x 470 px with a 24 px status bar; the ball is 150 px, its menu 180 px high. */
@RunWith(RobolectricTestRunner.class)
public class ChudianSDKTest {
  private Activity activity;
  private String userId;
  private String token;
  private final StringBuilder told = new StringBuilder();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Installed before login, so any state callback raised during a test is recorded.
    ChudianSDK.setStateChangeCallback(new ISdkStateChangeCallback() {
      @Override public void onLogout() {
        told.append("logout;");
      }

      @Override public void onSwitchAccount(String id, String tok) {
        told.append("switch ").append(id).append(' ').append(tok).append(';');
      }
    });
    login();
  }

  @After
  public void tearDown() {
    // The callback is cleared first so the teardown logout adds nothing to told; logout and
    // onActivityDestroy then remove the user and the ball, so the next test's login starts without
    // them.
    ChudianSDK.setStateChangeCallback(null);
    ChudianSDK.logout(activity);
    ChudianSDK.onActivityDestroy(activity);
  }

  private void login() {
    ChudianSDK.login(activity, new ISdkLoginCallback() {
      @Override public void onLoginSuccess(String id, String tok, Bundle bundle) {
        userId = id;
        token = tok;
      }

      @Override public void onLoginFailed(String msg) {
        told.append("failed;");
      }
    });
    // Runs whatever login posted to the main looper without moving the clock, so the tuck timer
    // does not fire yet.
    idle(0);
  }

  private View window(Class<?> type) {
    WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
    for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
      // An exact class match, so the ball (a FrameLayout) and the menu (a LinearLayout) are told
      // apart and subclasses are not picked; null means no such window is attached.
      if (v.getClass() == type) {
        return v;
      }
    }
    return null;
  }

  private View ball() {
    return window(FrameLayout.class);
  }

  private View menu() {
    return window(LinearLayout.class);
  }

  private static WindowManager.LayoutParams at(View window) {
    return (WindowManager.LayoutParams) window.getLayoutParams();
  }

  private static void touch(View v, int action, float x, float y) {
    // Down time, event time and meta state are all 0; x and y are in the view's own coordinates,
    // and the event goes straight to dispatchTouchEvent.
    MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  private void tap() {
    // A down and an up at the same point with no move, which the ball takes as a tap.
    touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
    touch(ball(), MotionEvent.ACTION_UP, 10, 10);
  }

  private void drag(float x, float y) {
    touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
    touch(ball(), MotionEvent.ACTION_MOVE, x, y);
    touch(ball(), MotionEvent.ACTION_UP, x, y);
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void loginSignsInTheGuestAndShowsTheBallHalfTuckedAtTheLeft() {
    assertSame(userId, SdkContext.getCurrentUser().getUserId());
    // Half of the 150 px ball sits off the left edge, so x is -75, and it is centred vertically:
    // (470 - 150) / 2 = 160.
    assertEquals(-75, at(ball()).x);
    assertEquals((470 - 150) / 2, at(ball()).y);
    String firstToken = token;
    String firstUser = userId;
    // A second login keeps the guest id but must hand out a new token.
    login();
    assertEquals(firstUser, userId);
    assertNotEquals(firstToken, token);
  }

  @Test
  public void dragSnapsTheBallToTheNearerEdge() {
    drag(100, 300);
    // x 100 is left of the 160 px midpoint, so the ball snaps to x 0; y 300 - 75 = 225 puts the
    // ball's centre on the touch point.
    assertEquals(0, at(ball()).x);
    assertEquals(300 - 75, at(ball()).y);
    drag(250, 300);
    // x 250 is right of the midpoint, so the ball snaps to 320 - 150 = 170.
    assertEquals(320 - 150, at(ball()).x);
  }

  @Test
  public void theBallTucksThreeSecondsAfterATouch() {
    drag(100, 300);
    // 2999 ms after the up the ball is still fully out; one more millisecond reaches 3000 ms and
    // it tucks back to -75.
    idle(2999);
    assertEquals(0, at(ball()).x);
    idle(1);
    assertEquals(-75, at(ball()).x);
  }

  @Test
  public void aTapOpensTheMenuAndATouchOutsideItsTextClosesIt() {
    tap();
    // The 180 px menu is centred on the 150 px ball, so its top is (180 - 150) / 2 = 15 px above
    // the ball's.
    assertEquals(at(ball()).y - 15, at(menu()).y);
    idle(0);
    // x 1000 lies past any text in the menu, so a single down there removes the menu window.
    touch(menu(), MotionEvent.ACTION_DOWN, 1000, 5);
    assertNull(menu());
  }

  @Test
  public void switchAccountTellsTheCurrentUser() {
    tap();
    idle(0);
    ViewGroup menu = (ViewGroup) menu();
    // Child 1 is taken as the switch-account entry; a down and an up at its centre make one click.
    View text = menu.getChildAt(1);
    float x = text.getLeft() + text.getWidth() / 2f;
    float y = text.getTop() + text.getHeight() / 2f;
    touch(menu, MotionEvent.ACTION_DOWN, x, y);
    touch(menu, MotionEvent.ACTION_UP, x, y);
    idle(0);
    // The state callback must get the id and token from the last login, exactly once.
    assertEquals("switch " + userId + " " + token + ";", told.toString());
  }

  @Test
  public void theBallHidesWithTheActivity() {
    // Pause hides the ball without removing it; onActivityDestroy then removes its window.
    ChudianSDK.onActivityPause(activity);
    assertEquals(View.GONE, ball().getVisibility());
    ChudianSDK.onActivityResume(activity);
    assertEquals(View.VISIBLE, ball().getVisibility());
    ChudianSDK.onActivityDestroy(activity);
    assertNull(ball());
  }

  @Test
  public void logoutDropsTheUserAndTheBall() {
    ChudianSDK.logout(activity);
    assertNull(SdkContext.getCurrentUser());
    assertNull(ball());
    // The callback from setUp is still installed, so this logout reports exactly once.
    assertEquals("logout;", told.toString());
  }

  @Test
  public void payAnswersUnpaidWithTheOrderId() {
    PayInfoBean order = new PayInfoBean();
    order.setOrderId("o-1");
    order.setPrice(600);
    ChudianSDK.pay(activity, order, new ISdkPayCallback() {
      @Override public void onPaySuccess() {
        told.append("paid;");
      }

      @Override public void onPayFailed(String msg) {
        told.append("unpaid ").append(msg).append(';');
      }

      @Override public void onPayCancel() {
        told.append("cancel;");
      }
    });
    // The failure arrives before pay returns, with no idle, and its message is the order id.
    assertEquals("unpaid o-1;", told.toString());
  }

  @Test
  public void roleReportKeepsTheRoleAndExitEndsTheActivity() {
    RoleInfoBean role = new RoleInfoBean();
    role.setRoleId("r-7");
    ChudianSDK.setRoleInfo(role, true);
    // setRoleInfo keeps the same object, not a copy.
    assertSame(role, SdkContext.getRoleInfo());
    ChudianSDK.exit(activity, role);
    assertNull(ball());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tuckTokenLetsOnlyTheLatestTouchTuck() {
    drag(100, 300);
    // The first touch ends at t and the second at t + 2000. At t + 3000, the first touch's
    // deadline, the ball stays out; it tucks at t + 5000, three seconds after the second touch.
    idle(2000);
    drag(100, 300);
    idle(1000);
    assertEquals(0, at(ball()).x);
    idle(2000);
    assertEquals(-75, at(ball()).x);
  }

  @Test
  public void dragIsClampedToTheScreenBelowTheStatusBar() {
    touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
    touch(ball(), MotionEvent.ACTION_MOVE, -100, -100);
    assertEquals(0, at(ball()).x);
    // No up is sent, so the ball is still being dragged. A move to -100 clamps to x 0 and to y 24,
    // just below the status bar; a move to 1000 clamps to 320 - 150 = 170 and 470 - 150 = 320.
    assertEquals(24, at(ball()).y);
    touch(ball(), MotionEvent.ACTION_MOVE, 1000, 1000);
    assertEquals(320 - 150, at(ball()).x);
    assertEquals(470 - 150, at(ball()).y);
  }

  @Test
  public void theMenuKeepsBetweenTheStatusBarAndTheScreenBottom() {
    // y 1000 clamps the ball to 320. Opening the menu there moves the ball up to 305, so the
    // menu's top is 305 - 15 = 290 and its bottom is exactly 290 + 180 = 470.
    drag(100, 1000);
    tap();
    assertEquals(470 - 90 - 75, at(ball()).y);
    assertEquals(470 - 90 - 75 - 15, at(menu()).y);
    tap();
    drag(100, -100);
    tap();
    // At the top the ball is pushed down to 39 so that the menu starts at the status bar, 24.
    assertEquals(24 + 15, at(ball()).y);
    assertEquals(24, at(menu()).y);
  }
}
