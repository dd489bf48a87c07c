package com.mivonor.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread, shown on the main thread with the application context.
 */
public class ToastUtils {
    private static Application sApp;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        sApp = app;
    }

    /** Shows text as a short toast; does nothing before init or for empty text. */
    public static void showToast(final String text) {
        if (sApp == null || text == null || text.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(() -> Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show());
        }
    }
}
