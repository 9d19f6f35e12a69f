package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The stream settings that the app reads, from the default shared preferences. */
public class PreferenceConfiguration {
    static final String RESOLUTION_PREF_STRING = "list_resolution";
    static final String FPS_PREF_STRING = "list_fps";
    static final String BITRATE_PREF_STRING = "seekbar_bitrate_kbps";
    static final String ONSCREEN_CONTROLLER_PREF_STRING = "checkbox_show_onscreen_controls";

    /** The defaults are among the choices that ReonActivity's settings page offers. */
    static final String DEFAULT_RESOLUTION = "1920x1080";
    static final String DEFAULT_FPS = "60";
    static final int DEFAULT_BITRATE = 15000;
    static final boolean DEFAULT_ONSCREEN_CONTROLLER = false;

    public int width, height, fps;
    /** In kbps. */
    public int bitrate;
    public boolean onscreenController;

    public static PreferenceConfiguration readPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceConfiguration config = new PreferenceConfiguration();
        // Resolutions are stored as "WxH", as setReonVideoPreset and the resolution list write them.
        String[] resolution = preferences.getString(RESOLUTION_PREF_STRING, DEFAULT_RESOLUTION).split("x");
        config.width = Integer.parseInt(resolution[0]);
        config.height = Integer.parseInt(resolution[1]);
        config.fps = Integer.parseInt(preferences.getString(FPS_PREF_STRING, DEFAULT_FPS));
        config.bitrate = preferences.getInt(BITRATE_PREF_STRING, DEFAULT_BITRATE);
        config.onscreenController = preferences.getBoolean(ONSCREEN_CONTROLLER_PREF_STRING, DEFAULT_ONSCREEN_CONTROLLER);
        return config;
    }

    /** Saves a "WxH" resolution, a frame rate and a bitrate in kbps for the next stream. */
    public static void setReonVideoPreset(Context context, String resolution, String fps, int bitrateKbps) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(RESOLUTION_PREF_STRING, resolution)
                .putString(FPS_PREF_STRING, fps)
                .putInt(BITRATE_PREF_STRING, bitrateKbps)
                .apply();
    }
}
