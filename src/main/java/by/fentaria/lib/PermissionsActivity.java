/*
 * Requests the runtime permissions named in the launching intent and finishes with RESULT_OK once
 * all are granted. onCreate reads the extras that createIntent writes. It either finishes at once
 * because hasPermissions already holds, or asks the system with request code 9, which
 * onRequestPermissionsResult answers. On denial it finishes, or shows SettingsDialogFragment if a
 * settings message was given. The static settingsPending flag, readable through isSettingsPending,
 * stays true while a request is open, until a finishing path or onStop clears it.
 */
package by.fentaria.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.log.Logger;

import by.fentaria.app.filemanager.R;

public class PermissionsActivity extends Activity {

    private static boolean settingsPending;
    /**
     * Text for the settings dialog; null makes a denial finish the activity without offering
     * settings.
     */
    private CharSequence settingsMessage;
    /**
     * onCreate passes this straight to hasPermissions, so the launching intent must carry the
     * "permission" extra, as createIntent sets it.
     */
    private String[] permissions;

    private void requestPermissions() {
        // Request code 9 must match the check in onRequestPermissionsResult, or the answer falls
        // through to super.
        ActivityCompat.requestPermissions(this, permissions, 9);
    }

    private void showSettingsDialog() {
        SettingsDialogFragment dialog = SettingsDialogFragment.newInstance(settingsMessage);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.add(dialog, null);
        // This runs from the permission result callback, which can arrive after the activity's
        // state was saved; a plain commit throws IllegalStateException then.
        t.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.StaticLogger.debug("onCreate ", this, savedInstanceState);

        permissions = getIntent().getStringArrayExtra("permission");
        settingsMessage = getIntent().getCharSequenceExtra("messageToSettings");

        if (hasPermissions(this, permissions)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            settingsPending = true;
            // Saved state means the activity was recreated, so it does not ask a second time.
            if (savedInstanceState == null) {
                requestPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 9) {
            // granted only if every requested permission was granted
            boolean hasPermissions = grantResults.length > 0;
            for (int grantResult : grantResults) {
                // The check runs before each assignment, so the loop stops after the first denial.
                // An empty grantResults, from an interrupted request, takes the denied branch.
                if (!hasPermissions) {
                    break;
                }
                hasPermissions = grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // Example: grantResults {GRANTED, DENIED, GRANTED} leaves hasPermissions true after
            // the first entry and false after the second; the third pass breaks, so the denied
            // branch runs.
            if (hasPermissions) {
                setResult(Activity.RESULT_OK);
                settingsPending = false;
                finish();
            } else {
                if (settingsMessage != null) {
                    // The activity stays open with settingsPending still true until a dialog
                    // button finishes it.
                    showSettingsDialog();
                } else {
                    // No setResult here, so the caller receives the default RESULT_CANCELED.
                    settingsPending = false;
                    finish();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing separates a real finish from a stop for backgrounding or a configuration
        // change, where the flag must stay true.
        if (isFinishing()) {
            settingsPending = false;
        }
    }

    public static boolean isSettingsPending() {
        return settingsPending;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Pass a null messageToSettings to skip the settings dialog on denial.
     */
    public static Intent createIntent(Context context, CharSequence messageToSettings, String... permissions) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("messageToSettings", messageToSettings);
        return intent;
    }

    /**
     * Public and static because the framework recreates fragments through a public no-argument
     * constructor; the message travels in the arguments bundle, which is restored with the
     * fragment.
     */
    public static class SettingsDialogFragment extends DialogFragment {

        public static SettingsDialogFragment newInstance(CharSequence message) {
            SettingsDialogFragment fragment = new SettingsDialogFragment();
            Bundle args = new Bundle(1);
            args.putCharSequence("messageToSettings", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
            builder.setTitle(android.R.string.dialog_alert_title)
                    .setMessage(getArguments().getCharSequence("messageToSettings"))
                    .setPositiveButton(getString(R.string.settings), (dialog, which) -> {
                        // open the app's system settings page so the user can grant the permissions
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The activity finishes without setResult, so even if the user grants the
                        // permissions in settings the caller sees RESULT_CANCELED and must check
                        // again, for example with hasPermissions.
                        settingsPending = false;
                        getActivity().finish();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        settingsPending = false;
                        getActivity().finish();
                    });

            // Back and outside touches cannot dismiss the dialog, so the two buttons, each
            // clearing settingsPending and finishing, are the only ways out.
            setCancelable(false);
            return builder.create();
        }
    }

}
