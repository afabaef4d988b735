package com.zentevio.oripa.editor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zentevio.oripa.R;

/**
 * The editor settings, stored in the default shared preferences that the editor reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        addPreferencesFromResource(R.xml.preferences_paint);
    }
}
