package com.chrome.tabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens web pages in a Custom Tab of the installed browser, or through a fallback when no browser
 * offers Custom Tabs.
 */
public class CustomTabLauncher {

    /**
     * Opens the page some other way when no Custom Tabs browser is installed.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private static Context sBoundContext;
    private static CustomTabsServiceConnection sConnection;

    /**
     * Warms up the Custom Tabs browser and tells it url will probably be opened next. Does
     * nothing when no such browser is installed. Only the latest prefetch stays bound.
     */
    public void prefetch(Activity activity, String url) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null || url == null) {
            return;
        }
        final Uri uri = Uri.parse(url);
        Context context = activity.getApplicationContext();
        synchronized (CustomTabLauncher.class) {
            unbind();
            sConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
                    client.warmup(0);
                    CustomTabsSession session = client.newSession(null);
                    if (session != null) {
                        session.mayLaunchUrl(uri, null, null);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            if (CustomTabsClient.bindCustomTabsService(context, packageName, sConnection)) {
                sBoundContext = context;
            } else {
                sConnection = null;
            }
        }
    }

    private static void unbind() {
        if (sConnection != null && sBoundContext != null) {
            try {
                sBoundContext.unbindService(sConnection);
            } catch (IllegalArgumentException e) {
                // Already unbound by the system.
            }
        }
        sConnection = null;
        sBoundContext = null;
    }

    /**
     * Opens uri in a Custom Tab of the installed browser; without one, hands it to fallback.
     */
    public static void launchCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                       CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
            return;
        }
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
    }
}
