package com.mivonor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App-wide helpers of the mivonor layer: the application context, the version name, the market
 * page and the system share sheet. Not com.brinoto.util.Utils.
 */
public class Utils {
    private static Application sApp;

    /** Keeps the application; must run before getContext (AppInitUtils.init does it first). */
    public static void init(Application app) {
        sApp = app;
    }

    /** The application context given to init. */
    public static Context getContext() {
        if (sApp == null) {
            throw new IllegalStateException("Utils.init(Application) has not run");
        }
        return sApp;
    }

    /** versionName of the context's package, or "" if it can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens this app's page in the app market; a toast says so when no market app exists. */
    public static void rateInMarket(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("没有找到应用市场");
        }
    }

    /** Shares plain text through the system chooser. */
    public static void shareBySystem(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
