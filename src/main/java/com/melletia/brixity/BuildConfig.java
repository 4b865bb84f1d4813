package com.melletia.brixity;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melletia.brixity";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "2.2.12";
}
