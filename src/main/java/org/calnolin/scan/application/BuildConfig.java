package org.calnolin.scan.application;

public final class BuildConfig {
    public static final String APPLICATION_ID = "org.calnolin.scan.application";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.9.11";
    public static final int VERSION_CODE = 1009011;
}
