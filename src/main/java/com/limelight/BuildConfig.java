package com.limelight;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "cloud.reon.android.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "nonRoot";
    public static final int VERSION_CODE = 320;
    public static final String VERSION_NAME = "0.1.5";
    public static final boolean ROOT_BUILD = false;
}
