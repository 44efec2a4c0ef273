/*
 * Robolectric tests of RunTimeActivity's permission flow. On setup the activity asks for
 * GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE. If both are granted, it starts MainActivity and
 * finishes. If they are denied while a rationale may still be shown, a dialog explains why and
 * asks again. Otherwise a dialog sends the user to the app's details settings, and coming back
 * from there asks again. answer() replays the system's reply to the last request, and
 * clickOnDialog() confirms which dialog is open by its title.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenriro.wanda.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RunTimeActivityTest {

    private RunTimeActivity activity;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RunTimeActivity.class).setup().get();
        // The request made during setup; the denial test replaces it after each new ask.
        request = shadowOf(activity).getLastRequestedPermission();
    }

    private void answer(int result) {
        // Every requested permission gets the same result.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void clickOnDialog(int title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title tells the rationale dialog apart from the settings dialog.
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedStartsTheGameScreenInItsPlace() {
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Grants the permissions in the shadow application as well, so a self-check agrees with
        // the reply.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedAsksAgainWithARationaleElseSendsToTheAppSettings() {
        for (String permission : request.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(PackageManager.PERMISSION_DENIED);
        // A denial keeps the activity open so it can ask again.
        assertFalse(activity.isFinishing());
        clickOnDialog(R.string.rsdk_permission_title);
        // A new request object shows that the permissions were asked for again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // GET_ACCOUNTS alone loses its rationale, and that is enough to pick the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, false);
        request = shadowOf(activity).getLastRequestedPermission();
        answer(PackageManager.PERMISSION_DENIED);
        clickOnDialog(R.string.rsdk_app_setting_title);
        // Started for a result, so its return can be replayed through receiveResult.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package URI.
        assertEquals("package:com.fenriro.wanda", settings.getDataString());

        // Back from the settings the permissions are asked for again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
