package com.chrome.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brinoto.R;
import com.brinoto.activities.BrinotoFragmentActivity;

/**
 * Opens a page that can't go to a Custom Tab in the app's own web page (WebViewFragment), under
 * the given title.
 */
public class DeepLinkFallback implements CustomTabLauncher.CustomTabFallback {
    private final String mTitle;

    public DeepLinkFallback(String title) {
        mTitle = title;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.WebPage);
        intent.putExtra("bundle_key_deeplink_extraparam1", uri.toString());
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", mTitle);
        activity.startActivity(intent);
    }
}
