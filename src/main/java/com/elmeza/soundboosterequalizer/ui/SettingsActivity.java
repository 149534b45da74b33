package com.elmeza.soundboosterequalizer.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elmeza.soundboosterequalizer.R;

/** The settings a person changes: the service's notification and the main screen's vibration. */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
