/*
 * Opens in-app web pages and loads images. The agreement and privacy helpers both delegate to
 * gotoWebPage, which starts BrinotoFragmentActivity with the WebPage destination id, the action
 * bar title and the page URL as extras.
 */
package com.mivonor.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.czp.motion.R;
import com.brinoto.activities.BrinotoFragmentActivity;

public class LocalUtils {

    public static void gotoUserAgreement(Context context, String showTitle, String dataUrl) {
        gotoWebPage(context, showTitle, dataUrl);
    }

    public static void gotoPrivacyPolicy(Context context, String showTitle, String dataUrl) {
        gotoWebPage(context, showTitle, dataUrl);
    }

    public static void gotoWebPage(Context context, String showTitle, String dataUrl) {
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.WebPage);
        intent.putExtra("bundle_actionbar_title", showTitle);
        intent.putExtra("bundle_show_actionbar", true);
        // The URL travels under bundle_key_deeplink_extraparam1, and the action bar is always
        // shown.
        intent.putExtra("bundle_key_deeplink_extraparam1", dataUrl);
        context.startActivity(intent);
    }

    public static void loadImage(ImageView pairingImageView, String imgUrl) {
        // Glide binds the request to the ImageView's lifecycle and loads straight into it.
        Glide.with(pairingImageView)
                .load(imgUrl)
                .into(pairingImageView);
    }
}
