/*
 * Stand-in helper for the closed ad SDKs (Kuaishou com.kwad.sdk.api, Pangle
 * com.bytedance.sdk.openadsdk, GDT com.qq.e): the plain placeholder the stand-ins show where the
 * real SDKs would render an ad. It shows no real ad and earns nothing.
 */
package adsdkstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class PlaceholderAd {
    /** Solid background of every placeholder ad view. */
    public static final int COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    /** A view with a solid colour and the word "Ad"; a click on it runs onClick (may be null). */
    public static View createView(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(COLOR);
        view.setMinimumHeight(1);
        if (onClick != null) {
            view.setOnClickListener(onClick);
        }
        return view;
    }

    /**
     * Shows the placeholder in a dialog over activity, the way the SDKs show full-screen ads. A tap
     * on it runs onClick and closes it; onDismiss runs whenever it closes.
     */
    public static Dialog showFullScreen(Activity activity, final Runnable onClick, final Runnable onDismiss) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(createView(activity, v -> {
            if (onClick != null) {
                onClick.run();
            }
            dialog.dismiss();
        }));
        dialog.setOnDismissListener(d -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        dialog.show();
        return dialog;
    }

    /** Runs r on the main thread after the current message, as the SDKs deliver their callbacks. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Runs r on the main thread after delayMs. */
    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }
}
