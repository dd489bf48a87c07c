/*
 * Provides the shared networking, caching and session-health services that the concrete
 * application class builds on. One Volley queue is created lazily on first use, and each HTTPS
 * connection it opens has its hostname verifier wrapped. Tagging, cancelling and the cache
 * operations all act on that one queue and do nothing until it exists. onCreate runs after
 * GLApplication's setup, then restores the session counter, registers this as the InternetAccess
 * source, records the app version and installs the vector delegate, in that order.
 */
package com.brinoto.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.InternetAccess;
import com.android.volley.toolbox.HurlStack;
import com.bumptech.glide.Glide;
import com.brinoto.constants.Constants;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.ssl.BrinotoHostNameVerifier;
import com.brinoto.util.SaltUtils;
import com.brinoto.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class BaseApplication extends GLApplication implements InternetAccess.Source {

    /**
     * Static and shared by all callers; loaded from the PREFF_SESSION_COUNTER preference in
     * onCreate, or 0 when none is stored.
     */
    public static int mSessionCounter = 0;
    private ConnectivityManager mCM;
    /**
     * If this or mErrorInSaving is true, isGoodSession returns false.
     */
    public boolean mCrashedInLastSession = false;
    public boolean mErrorInSaving = false;
    /**
     * Created lazily by getRequestQueue; the cancel and cache methods check it for null and do
     * nothing before then.
     */
    private RequestQueue mRequestQueue;

    private void clearGlideCache() {
        // Glide's clearMemory must run on the main thread, so resetCache, the only caller here,
        // has to be invoked there.
        Glide.get(getInstance()).clearMemory();
        // Disk cache must be cleared off the main thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(BaseApplication.getInstance()).clearDiskCache();
            }
        });
        // The thread is not joined, so this returns before the disk cache is empty.
        thread.start();
    }

    public static BaseApplication getInstance() {
        // Casts the static GLApplication instance; returns null until the concrete subclass
        // assigns mInstance in its onCreate.
        return (BaseApplication) mInstance;
    }

    // Registers the vector drawable delegate by reflection on API 21 and 22
    private void useCompatVectorIfNeeded() {
        int sdkInt = Build.VERSION.SDK_INT;
        // All other API levels skip the reflection.
        if (sdkInt == 21 || sdkInt == 22) {
            try {
                androidx.appcompat.widget.AppCompatDrawableManager drawableManager = androidx.appcompat.widget.AppCompatDrawableManager.get();
                Class<?> cls = Class.forName("androidx.appcompat.widget.AppCompatDrawableManager$InflateDelegate");
                Constructor<?> declaredConstructor = Class.forName("androidx.appcompat.widget.AppCompatDrawableManager$VdcInflateDelegate").getDeclaredConstructor(new Class[0]);
                // The delegate class and addDelegate are not public, so both are opened with
                // setAccessible before use.
                declaredConstructor.setAccessible(true);
                Object newInstance = declaredConstructor.newInstance(new Object[0]);
                Method declaredMethod = androidx.appcompat.widget.AppCompatDrawableManager.class.getDeclaredMethod("addDelegate", String.class, cls);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(drawableManager, "vector", newInstance);
            } catch (ClassNotFoundException e) {
                // Each reflection failure is printed and swallowed, and the app runs on without
                // the vector delegate.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes DEFAULT, so such requests can be cancelled together with
        // cancelPendingRequests("DEFAULT").
        if (TextUtils.isEmpty(tag)) {
            tag = "DEFAULT";
        }
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // Reads the field, not getRequestQueue, so cancelling never creates a queue; before the
        // first request this is a no-op.
        RequestQueue requestQueue = this.mRequestQueue;
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void clearCache(String str) {
        RequestQueue requestQueue = this.mRequestQueue;
        if (requestQueue != null) {
            requestQueue.getCache().clear();
        }
    }

    public Map<String, String> getHeaderParams() {
        return SaltUtils.getHeaderParams();
    }

    public RequestQueue getRequestQueue() {
        if (this.mRequestQueue == null) {
            // Volley.newRequestQueue also starts the queue, so requests added afterwards are
            // dispatched at once.
            this.mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws java.io.IOException {
                    HttpURLConnection createConnection = super.createConnection(url);
                    // HTTPS connections get a new BrinotoHostNameVerifier wrapping the verifier
                    // they already had; plain HTTP connections pass through unchanged.
                    if (createConnection instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) createConnection;
                        httpsURLConnection.setHostnameVerifier(new BrinotoHostNameVerifier(httpsURLConnection.getHostnameVerifier()));
                    }
                    return createConnection;
                }
            });
        }
        return this.mRequestQueue;
    }

    @Override
    public Bitmap getWaterMark(int width, int height) {
        return Utils.createWaterMark(width, height, false);
    }

    @Override
    public boolean hasInternetAccess() {
        if (this.mCM == null) {
            this.mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetworkInfo = this.mCM.getActiveNetworkInfo();
        // False when there is no active network, or when one exists but is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void invalidateCache(String key) {
        RequestQueue requestQueue = this.mRequestQueue;
        if (requestQueue != null) {
            // Passing true fully expires the entry, so Volley refetches it instead of serving the
            // cached copy while refreshing.
            requestQueue.getCache().invalidate(key, true);
        }
    }

    @Override
    public abstract boolean isAnimationRecording();

    public boolean isGoodSession() {
        return (this.mCrashedInLastSession || this.mErrorInSaving) ? false : true;
    }

    public boolean isHdMode() {
        return false;
    }

    @Override
    public abstract void logCrashlyticsException(Exception exc);

    @Override
    public void onCreate() {
        super.onCreate();
        mSessionCounter = DeviceResourceManager.getIntPreferences(this, "PREFF_SESSION_COUNTER", 0);
        InternetAccess.register(this);
        try {
            // Any failure reading package info is ignored, and Constants.APP_VERSION keeps
            // whatever value it had.
            Constants.APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception unused) {
        }
        useCompatVectorIfNeeded();
    }

    public void removeCache(String key) {
        RequestQueue requestQueue = this.mRequestQueue;
        if (requestQueue != null) {
            requestQueue.getCache().remove(key);
        }
    }

    public void resetCache() {
        RequestQueue requestQueue = this.mRequestQueue;
        if (requestQueue != null) {
            // Volley's cache is cleared first, then Glide's memory cache at once and its disk
            // cache on a background thread.
            requestQueue.getCache().clear();
        }
        clearGlideCache();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Unlike the tagged overload, this keeps whatever tag the request already has, so
        // cancelPendingRequests reaches it only if it was tagged beforehand.
        getRequestQueue().add(request);
    }
}
