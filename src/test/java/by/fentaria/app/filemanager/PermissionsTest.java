/*
 * Tests the flow around PermissionsActivity: MainActivity starts it for a result, it requests the
 * permissions carried in its intent, and it finishes with RESULT_OK when every one is granted or
 * shows a dialog otherwise. The answer and click helpers feed in the system's reply or a button
 * press, then idle the main looper so the dialogs, started intents and finishes happen before the
 * asserts.
 */
package by.fentaria.app.filemanager;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import by.fentaria.lib.PermissionsActivity;

/**
 * The storage permission screen that the main screen opens while WRITE_EXTERNAL_STORAGE is denied.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionsTest {

    /** The system's answer to the request. */
    private static void answer(PermissionsActivity activity, String[] permissions, int... results) {
        // 9 is the request code that getLastRequestedPermission reports in the first test. Results
        // pair with permissions by index.
        activity.onRequestPermissionsResult(9, permissions, results);
        shadowOf(getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void refusalOffersSettingsAndClosesMainScreen() {
        // Storage must read as mounted before MainActivity is set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup alone starts the permission screen for a result with request code 123.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        assertEquals(PermissionsActivity.class.getName(), request.intent.getComponent().getClassName());

        // The intent MainActivity sent is replayed into a real PermissionsActivity, so it asks for
        // exactly WRITE_EXTERNAL_STORAGE.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, request.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(9, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        answer(permissions, asked.requestedPermissions, PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_permission_message), shadowOf(dialog).getMessage().toString());

        // Positive opens the app's details page in system settings, addressed by a package: URI,
        // and finishes the permission screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(permissions).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(permissions.isFinishing());
        // Handing the permission screen's result code back to MainActivity makes it finish too.
        shadowOf(main).receiveResult(request.intent, shadowOf(permissions).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void allGrantedGivesOkAnyDenialTheDialog() {
        String[] two = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Built through createIntent with a message and two permissions, so any mix of answers can
        // be tested.
        Intent intent = PermissionsActivity.createIntent(RuntimeEnvironment.getApplication(), "Allow it", two);

        PermissionsActivity granted = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        // Both granted finishes the screen at once with RESULT_OK.
        answer(granted, two, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        // A denial at either index gives the same outcome, so every result is checked, not only
        // the first.
        for (int[] results : new int[][]{{PERMISSION_GRANTED, PERMISSION_DENIED}, {PERMISSION_DENIED, PERMISSION_GRANTED}}) {
            PermissionsActivity denied = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
            answer(denied, two, results);
            assertFalse(denied.isFinishing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Negative on the dialog finishes the screen with RESULT_CANCELED.
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(denied.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
        }
    }
}
