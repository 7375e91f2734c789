package com.xiaomi.hy.dj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xiaomi.hy.dj";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 30402;
    public static final String VERSION_NAME = "3.4.2";
}
