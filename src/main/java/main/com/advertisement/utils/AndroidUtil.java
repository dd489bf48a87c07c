package main.com.advertisement.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * View and intent helpers of the ad framework: opening ad links, loading ad images, and
 * emptying ad containers.
 */
public class AndroidUtil {
    private static final String TAG = "adman";

    /** Opens url in an in-app browser tab (Custom Tabs), or the system browser if that fails. */
    public static void openUrlWithEmbedBrowser(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
            if (!(context instanceof Activity)) {
                tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            tab.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            openUrlWithSystemBrowser(url, context);
        }
    }

    /** Opens url with the system's ACTION_VIEW handler; logs when none exists. */
    public static void openUrlWithSystemBrowser(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app to open " + url);
        }
    }

    /**
     * Loads imageUrl into imageView with Glide and reports the result to listener (may be null);
     * tag is handed back as given. An empty url fails at once.
     */
    public static void displayImageToImageView(final String imageUrl, final ImageView imageView, final Object tag,
                                               Context context, final SimpleImageLoaderListener listener) {
        if (TextUtils.isEmpty(imageUrl)) {
            if (listener != null) {
                listener.onFailure(imageUrl, imageView, tag, "-1", "empty image url");
            }
            return;
        }
        Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailure(imageUrl, imageView, tag, "-1", e == null ? "load failed" : e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onSuccess(imageUrl, imageView, tag);
                }
                return false;
            }
        }).into(imageView);
    }

    /** Empties container and takes toAdd out of its current parent, so it can be added there. */
    public static void cleanupViews(ViewGroup container, View toAdd) {
        container.removeAllViews();
        if (toAdd != null && toAdd.getParent() instanceof ViewGroup) {
            ((ViewGroup) toAdd.getParent()).removeView(toAdd);
        }
    }
}
