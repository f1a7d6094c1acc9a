package com.lormetor.getwellsoon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The reminder settings read across the app (all default true).
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
