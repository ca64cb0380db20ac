/*
 * Preference screen built from R.xml.preferences. Clicks on four keys are reported to the tracker,
 * and two of those act on click by switching night mode or opening a feedback email. The sort and
 * rename preferences show their current value as their summary, and the version entry shows the
 * installed version name.
 */
package by.fentaria.app.filemanager;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import androidx.appcompat.app.AppCompatDelegate;

import app.log.Logger;

import by.fentaria.app.filemanager.utils.TrackerUtils;

import by.fentaria.lib.util.AppUtils;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Each key must exist in the preference XML, because onCreate looks it up and attaches the
     * click listener directly.
     */
    private static final String[] PREF_KEYS = {
            "show_hiden",
            "sort_by",
            "theme",
            "send_email",
    };

    private static final Preference.OnPreferenceChangeListener CHANGE_LISTENER = (preference, value) -> {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            // A list preference shows the display entry at the index of the matching value. An
            // unknown value gives index -1, which clears the summary.
            int index = list.findIndexOfValue(stringValue);
            preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
        } else {
            preference.setSummary(stringValue);
        }
        // Returning true lets the new value be saved.
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        for (String key : PREF_KEYS) {
            findPreference(key).setOnPreferenceClickListener(this);
        }
        bindSummary(findPreference("sort_by"));
        bindSummary(findPreference("rename_setting"));

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            findPreference("version").setSummary(pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the error is logged and the version summary
            // stays unset.
            Logger.StaticLogger.error(e, false);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Every click on a listened key is tracked before any key-specific handling.
        TrackerUtils.sendEvent("click", preference.getKey(), getActivity());

        switch (preference.getKey()) {
            case "theme": {
                boolean isOn = ((TwoStatePreference) preference).isChecked();
                // Night mode follows the switch's checked state, and returning false leaves the
                // click unconsumed.
                int mode = isOn ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
                AppCompatDelegate.setDefaultNightMode(mode);
                return false;
            }
            case "send_email": {
                AppUtils.sendEmail(getActivity(), "feedback@mail.example", getString(R.string.app_name), null);
                return true;
            }
        }

        return false;
    }

    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(CHANGE_LISTENER);
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        String stringValue = sharedPreference.getString(preference.getKey(), "");
        // Calling the listener directly with the stored string fills in the summary before any
        // change happens. An empty string is used when nothing is stored.
        CHANGE_LISTENER.onPreferenceChange(preference, stringValue);
    }
}
