package com.limelight.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.limelight.R;

/** The advanced stream settings, saved under the keys that PreferenceConfiguration reads. */
public class StreamSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
