/*
 * Two getters returning fixed sizes as decimal strings, not numbers.
 */
package com.garmera.install;

public class GameSize {
    public static final String getApkSize() {
        return "27255294";
    }

    public static final String getTotalSize() {
        return "76039292";
    }
}
