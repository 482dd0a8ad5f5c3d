package com.lanrevo.android.jobfinder;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.android.jobfinder";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "jobfinder";
    public static final boolean ONLY_FREELANCE = false;
    public static final boolean ONLY_USA = false;
    public static final int VERSION_CODE = 85;
    public static final String VERSION_NAME = "5.2.0";
}
