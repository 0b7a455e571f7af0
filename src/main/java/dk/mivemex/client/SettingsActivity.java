/*
 * Records whether any setting changed while this screen is in front, and on back chooses between a
 * normal exit and a catalog download. The change listener is registered in onResume and removed in
 * onPause, so only edits made while the screen is visible set Global.settingsChanged.
 */
package dk.mivemex.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Edits the company number, person number, server and start-from-report settings. Leaving the
 * screen after a change downloads the company's catalog, which then opens MainActivity.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key counts, and this class never clears the flag.
        Global.settingsChanged = true;
    }

    @Override
    public void onBackPressed() {
        if (Global.settingsChanged) {
            // super.onBackPressed is skipped, so the screen stays while the download runs.
            new GetCatalog(this).execute();
        } else {
            super.onBackPressed();
        }
    }
}
