package com.garmera.install;

public class I {
    public static final String getIApkSize() {
        return "27255294";
    }

    public static final String getITotalSize() {
        return "76039292";
    }
}
