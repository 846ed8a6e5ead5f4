package com.bridelin.musicgen;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bridelin.musicgen";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.2.2";
    public static final int VERSION_CODE = 200;
}
