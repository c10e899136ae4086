/*
 * Collects tagged log lines in memory through one shared, eagerly created instance, storing each
 * as tag, colon and message.
 */
package com.garmera.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recorded log lines of this run.
 */
public class LogRecorder {

    private static final LogRecorder instance = new LogRecorder();

    private final List<String> lines = new ArrayList<String>();

    public static LogRecorder getInstance() {
        return instance;
    }

    /**
     * Synchronized because the backing ArrayList is not thread-safe.
     */
    public synchronized void record(String tag, String message) {
        lines.add(tag + ": " + message);
    }
}
