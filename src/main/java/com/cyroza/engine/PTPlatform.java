/*
 * Starts the engine platform layer and keeps it as a singleton. init(Context, callback) loads
 * PTRunConfig from XML, may first get READ_PHONE_STATE through a PermissionFragment, then runs
 * PTCommonPlatform.init and init(PTRunConfig, callback), which creates either this class or a
 * proxy subclass loaded by name and stores it for getInstance. The result goes to a
 * PlatformInitCompleteCallback kept in a static field, so the fragment can finish init after the
 * permission answer. Instances also forward game events to the controller's statistic manager and
 * start or stop the analytics runnable with the activity lifecycle.
 */
package com.cyroza.engine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyroza.PTCommonPlatform;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.manager.TrackManager;
import com.cyroza.utils.PTDebug;
import com.cyroza.utils.PTLog;
import com.cyroza.utils.PTNotProguard;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PTPlatform implements PTNotProguard {
  /**
   * Null until an init path creates an instance and again after release; getInstance throws while
   * it is null.
   */
  protected static PTPlatform instance = null;

  protected AnalyticsManager analyticsManager;
  /**
   * Set only by the Context overload; hasPhoneStatePermission and PermissionFragment read it.
   */
  protected static Context mContext;
  /**
   * Callback from the latest init call, used by checkVersion and by PermissionFragment to resume
   * init.
   */
  protected static PlatformInitCompleteCallback mCallback;

  /**
   * Only creates the analytics manager; proxy subclasses are built with the same two arguments
   * through reflection.
   */
  protected PTPlatform(PTRunConfig config, final PlatformInitCompleteCallback callback) {
    createManager();
  }

  public static PTPlatform getInstance() {
    if (instance != null) {
      return instance;
    }
    throw new RuntimeException("PTPlatform has not init.");
  }

  public static void init(final PTRunConfig config, final PlatformInitCompleteCallback callback) {
    mCallback = callback;
    PTController.init(config);
    final String sdkName = config.getExtraAttribute("extraSDK");
    // A null or blank name, or "Rgame" in any case, uses this class. Any other name loads
    // com.cyroza.engine.sdkproxy.<name>PlatformProxy, which needs a (PTRunConfig,
    // PlatformInitCompleteCallback) constructor.
    if (sdkName == null || sdkName.trim().equals("") || sdkName.equalsIgnoreCase("Rgame")) {
      instance = new PTPlatform(config, callback);
      // On this path completion is reported through checkVersion, which uses the static mCallback
      // set from the given callback above.
      instance.checkVersion(config.enableCheckVersion()); // 这个开关也放到runconfig里
    } else {
      try {
        Class clazz =
            Class.forName("com.cyroza.engine.sdkproxy." + sdkName + "PlatformProxy");
        Constructor constructor =
            clazz.getConstructor(PTRunConfig.class, PlatformInitCompleteCallback.class);
        // The loaded class must extend PTPlatform; a missing class, constructor or failed cast
        // ends in the catch, which reports INIT_FAILED and leaves instance unchanged.
        instance = (PTPlatform) constructor.newInstance(config, callback);
      } catch (Exception e) {
        PTDebug.log_warning("PTPlatform", "Init SDK Failed : " + sdkName);
        PTDebug.log_warning(e);
        callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
      }
    }
  }

  /**
   * 通过 Context 初始化，需要时先申请读取手机状态权限
   *
   * @param context mContext
   * @param callback 初始化完成回调
   */
  public static void init(Context context, final PlatformInitCompleteCallback callback) {
    mContext = context;
    mCallback = callback;
    PTLog.init("CyroZa");
    PTLog.cleanTraceId();
    PTLog.createTraceId("INIT");

    PTRunConfig runConfig = PTRunConfig.initFromXML(context);
    // The permission check applies only when the config asks for IMEI, the config is not foreign,
    // the device runs M or later, and the target SDK is at least M but below P.
    if (runConfig.getIMEI()
        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !runConfig.isForeign()
        && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
      if (!hasPhoneStatePermission()) {
        // The context must be an Activity here. Init stops at this point and PermissionFragment
        // continues it once the permission is granted.
        Activity activity = (Activity) context;
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(new PermissionFragment(), "990");
        transaction.commit();
        return;
      }
    }

    // Same order as the fragment uses: common platform first, then the platform instance, then the
    // debug flag from the controller.
    PTCommonPlatform.init(context);
    PTPlatform.init(runConfig, callback);
    PTDebug.debug = PTController.GAME_DEBUG;
  }

  /**
   * Clears the singleton, so getInstance throws until init runs again.
   */
  public static void release() {
    PTController.release();
    if (instance != null) {
      instance = null;
    }
  }

  /**
   * 用来发送游戏内事件信息
   *
   * @param eventName 事件名称
   * @param eventValue 事件值
   * @param paramMap 事件附属信息
   */
  public void sendActionInfo(
      String eventName, String eventValue, Map<String, String> paramMap) {
    // All extra parameters travel as one JSON string under the key event_detail; for example
    // {level: 3} becomes event_detail = {"level":"3"}.
    JSONObject jsonObject = new JSONObject(paramMap);
    Map<String, String> eventDetailMap = new HashMap<>();
    eventDetailMap.put("event_detail", jsonObject.toString());
    PTController.getInstance()
        .getStatisticManager()
        .sendActionInfo(eventName, eventValue, eventDetailMap);
  }

  /**
   * Not cached; asks the controller each time.
   */
  public TrackManager getTrackManager() {
    return PTController.getInstance().getTrackManager();
  }

  public AnalyticsManager getAnalyticsManager() {
    return analyticsManager;
  }

  /**
   * Called from the base constructor, so an override in a subclass runs before that subclass's own
   * field initialisers.
   */
  protected void createManager() {
    analyticsManager = new AnalyticsManagerImpl();
  }


  /**
   * 校验游戏版本号
   *
   * @param enableCheckVersion runConfig 是否开启校验游戏版本
   */
  protected void checkVersion(boolean enableCheckVersion) {
    // In this class it reports SUCCESS to mCallback whatever the flag's value; subclasses may
    // override it.
    mCallback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
  }

  public void onActivityResume() {
    // Resume restarts the analytics runnable after its interval, and stop removes it, so it only
    // runs while the activity is visible. A resume after a pause alone replaces the pending one.
    if (AnalyticsManagerImpl.mRunnable != null) {
      PTController.mainThreadHandler.removeCallbacks(AnalyticsManagerImpl.mRunnable);
      PTController.mainThreadHandler.postDelayed(
          AnalyticsManagerImpl.mRunnable, AnalyticsManagerImpl.mIntervalMillis.longValue());
    }
  }

  /**
   * Removes the pending analytics runnable so it stops until the next resume.
   */
  public void onActivityStop() {
    if (AnalyticsManagerImpl.mRunnable != null) {
      PTController.mainThreadHandler.removeCallbacks(AnalyticsManagerImpl.mRunnable);
    }
  }

  /**
   * 框架初始化完成时回调接口
   */
  public interface PlatformInitCompleteCallback extends PTNotProguard {
    /**
     * Zero is success and failures are negative; the code shown sends only SUCCESS and
     * INIT_FAILED.
     */
    int SUCCESS = 0; //初始化成功
    int NETWORK_FAILED = -1; //网络错误
    int INIT_FAILED = -2; //初始化失败
    int WRONG_CONFIG = -3; //配置错误
    void onPlatformInitComplete(int errorCode);
  }

  /**
   * Counts any state other than DENIED as having the permission.
   */
  private static boolean hasPhoneStatePermission() {
    return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_DENIED;
  }

  /**
   * android 6.0 以上版本使用
   * 获取 IMEI 需要动态获取权限
   */
  public static class PermissionFragment extends Fragment {

    private static final String TAG = "PermissionFragment";
    /**
     * Number of automatic re-requests made: the first denial asks again at once, the second shows
     * the dialog, and Retry sets it back to 0.
     */
    private int mFlag = 0;

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      PTLog.tag(TAG).d("onAttach() invoked!");
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {
        PTLog.tag(TAG)
            .d(
                "shouldShowRequestPermissionRationale： "
                    + ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) context, Manifest.permission.READ_PHONE_STATE));

        if (ActivityCompat.shouldShowRequestPermissionRationale(
            (Activity) context, Manifest.permission.READ_PHONE_STATE)) {
          requestPermission((Activity) context);
        } else {
          requestPermission((Activity) context);
        }
      }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      PTLog.tag(TAG).d("onRequestPermissionsResult() invoked! requestCode = " + requestCode);
      PTLog.tag(TAG).d("================================");
      if (permissions.length > 0) {
        for (int i = 0; i < permissions.length; i++) {
          PTLog.tag(TAG).d(permissions[i]);
        }
      }
      if (grantResults.length > 0) {
        for (int i = 0; i < grantResults.length; i++) {
          PTLog.tag(TAG).d(String.valueOf(grantResults[i]));
        }
      }
      PTLog.tag(TAG).d("================================");
      // 723 is the code requestPermission uses; results for other codes are ignored.
      if (requestCode != 723) {
        return;
      }
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // 权限申请成功后的逻辑
        PTCommonPlatform.init(mContext);
        PTRunConfig runConfig = PTRunConfig.initFromXML(mContext);
        PTPlatform.init(runConfig, mCallback);
        PTDebug.debug = PTController.GAME_DEBUG;
      } else {
        if (mFlag < 1) {
          mFlag = 1;
          requestPermission(getActivity());
          return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("权限申请");
        builder.setMessage(
            "由于 android 6.0 以上版本进行游戏，需要允许所需权限。请至设定中=>应用程序信息=>允许所有权限许可，即可进行游戏。");
        builder.setPositiveButton(
            "重试",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // "Yes"
                mFlag = 0;
                requestPermission(getActivity());
                dialog.dismiss();
              }
            });
        builder.setNegativeButton(
            "取消",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // "No"
                System.exit(0);
              }
            });
        // The dialog can't be dismissed, so the user must choose Retry or Cancel, and Cancel ends
        // the process.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    }

    /**
     * If the permission is still denied, asks the system with code 723 and the answer arrives in
     * onRequestPermissionsResult; otherwise init continues here directly.
     */
    private void requestPermission(Activity context) {
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_DENIED) {
        requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 723);
      } else {
        PTCommonPlatform.init(mContext);
        PTRunConfig runConfig = PTRunConfig.initFromXML(mContext);
        PTPlatform.init(runConfig, mCallback);
        PTDebug.debug = PTController.GAME_DEBUG;
      }
    }
  }
}
