/*
 * Stand-in for FLog, the logger of sahasbhop's apng-view (com.github.sahasbhop:flogger, package
 * com.github.sahasbhop.flog; not served by the registry). Like the original it formats the
 * message, prefixes the calling method's name and tags it with the calling class's simple name;
 * it writes to the Android log only (the original can also append to a file).
 */
package com.github.sahasbhop.flog;

import android.util.Log;

/**
 * Static logger that tags each line with its caller.
 */
public class FLog {

    private FLog() {
    }

    /** Logs String.format(format, args) at verbose level. */
    public static synchronized void v(String format, Object... args) {
        String message = String.format(format, args);
        String tag = "FLog";
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            StackTraceElement caller = stack[1];
            String className = caller.getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1);
            message = caller.getMethodName() + " # " + message;
        }
        Log.v(tag, message);
    }
}
