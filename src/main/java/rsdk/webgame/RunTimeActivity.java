/*
 * Startup screen that holds back MainActivity until the GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE
 * permissions are granted. onCreate calls requestPermissions, which on Android M or later with a
 * matching target SDK requests the whole list and otherwise goes straight to startMainAct. If
 * anything is still denied, onRequestPermissionsResult opens the app settings screen when the
 * system will no longer show a rationale, and otherwise opens a retry dialog. Returning from the
 * settings screen re-enters the check through onActivityResult.
 */
package rsdk.webgame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.rsdk.Util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class RunTimeActivity extends Activity {

    int uid;
    private String[] mPermissionList = new String[]{
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String TAG = RunTimeActivity.class.getSimpleName();

    /**
     * The two codes only need to differ, so each result callback can tell the runtime request
     * apart from the settings round trip.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 0x03E9;
    private static final int MY_PERMISSIONS_APPSETTING_CODE = 0x007B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through ResourcesUtil, so this string must match the
        // resource name exactly.
        setContentView(ResourcesUtil.getLayoutId(this, "activity_webgame_runtiem"));
        requestPermissions();
    }

    private void goToAppSetting() {
        Log.i(TAG, "goToAppSetting invoked");
        // The dialog is not cancelable, so back presses and outside taps cannot dismiss it, and
        // the settings button is its only way out.
        new AlertDialog.Builder(this)
                .setTitle(ResourcesUtil.getStringId(this, "rsdk_app_setting_title"))
                .setMessage(ResourcesUtil.getStringId(this, "rsdk_app_setting_message"))
                .setPositiveButton(ResourcesUtil.getStringId(this, "rsdk_app_setting_open"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent appSetting = new Intent();
                        appSetting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        appSetting.setData(uri);
                        // The result returns through onActivityResult with
                        // MY_PERMISSIONS_APPSETTING_CODE, which runs the permission check again.
                        startActivityForResult(appSetting, MY_PERMISSIONS_APPSETTING_CODE);
                    }
                }).setCancelable(false).show();
    }

    private void requestPermissions() {
        String[] denyPermissions = getDeniedPermissionList();
        Log.i(TAG, "deniedPermissionList" + denyPermissions.length);
        // getDeniedPermissionList falls back to the full list when nothing is denied, so with two
        // entries this branch is always taken. A user who has already granted both still goes
        // through the request, and its result then leads to startMainAct.
        if (denyPermissions.length > 0) {
            // Runtime requests need both the device and the app's target SDK at M or later;
            // otherwise the permissions are granted at install and the screen just moves on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                Log.i(TAG, "VERSION sdk invoked");
                ActivityCompat.requestPermissions(this, mPermissionList, MY_PERMISSIONS_REQUEST_CODE);
            } else {
                startMainAct();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
            // Checks every requested permission, not only those named in the result, so a single
            // denial, or a cancelled request with empty results, is enough to stay on this screen.
            if (lacksPermissions(mPermissionList)) {
                String[] denialPermissions = getDeniedPermissionList();
                boolean isShouldNotShowRequestPermissionRationale = false;
                // One denied permission for which the system declines to show a rationale is
                // enough to send the user to the settings screen for all of them.
                for (String denyPermission : denialPermissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, denyPermission)) {
                        isShouldNotShowRequestPermissionRationale = true;
                    }
                }
                if (isShouldNotShowRequestPermissionRationale) {
                    goToAppSetting();
                } else {
                    showDialogTipUserRequestPermission();
                }
            } else {
                Log.i(TAG, "startactivity");
                startMainAct();
            }
        }
    }

    /**
     * Returns on the first denied permission; an empty argument list returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        Log.i(TAG, "lacksPermissions invoked");
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        Log.i(TAG, "lacksPermission invoked");
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    private String[] getDeniedPermissionList() {
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : mPermissionList) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissionList.add(permission);
            }
        }
        String[] arr = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
        // An empty result is replaced by the whole list, so callers never get an empty array; with
        // both permissions granted, both names come back.
        if (arr.length == 0) {
            arr = mPermissionList;
        }
        return arr;
    }

    private void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle(ResourcesUtil.getStringId(this, "rsdk_permission_title"))
                .setMessage(ResourcesUtil.getStringId(this, "rsdk_permission_message"))
                .setPositiveButton(ResourcesUtil.getStringId(this, "rsdk_permission_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermissions();
                    }
                })
                .setNegativeButton(ResourcesUtil.getStringId(this, "rsdk_permission_cancle"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel ends the whole process, not just this activity.
                        System.exit(0);
                    }
                }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_APPSETTING_CODE) {
            String[] deniedPermissionList = getDeniedPermissionList();
            if (deniedPermissionList.length == 0) {
                startMainAct();
            } else {
                // Whatever changed in the settings screen, this asks again, and
                // onRequestPermissionsResult decides whether to move on.
                requestPermissions();
            }
        }
    }

    public void startMainAct() {
        Log.i(TAG, "startMainAct invokend");
        Intent intent = new Intent(RunTimeActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so pressing back from MainActivity does not return to it.
        finish();
    }
}
