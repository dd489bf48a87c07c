/*
 * Picks the fragment named by the bundle_key_deeplink extra, either settings or an in-app web
 * page, and shows it in the base activity's frame. Any deeplink id makes back close the activity.
 */
package com.brinoto.activities;

import android.content.Intent;
import android.os.Bundle;

import com.chrome.tabs.WebViewFragment;
import com.brinoto.R;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.SettingsFragment;

public class SettingsActivity extends SettingsBaseActivity {

    /**
     * -1 means no deeplink, which falls to the default settings page.
     */
    private int deeplinkId = -1;
    private String extraParam1 = null;
    private String extraParam2 = null;

    private void handleDeeplink() {

        if (getIntent() != null) {
            deeplinkId = getIntent().getIntExtra("bundle_key_deeplink", -1);
            extraParam1 = getIntent().getStringExtra("bundle_key_deeplink_extraparam1");
            extraParam2 = getIntent().getStringExtra("bundle_key_deeplink_extraparam2");
        }

        if (deeplinkId > -1) {
            isFromDeeplink = true;
        }

        BaseFragment fragment;

        switch (deeplinkId) {

            case R.id.SettingsPage:
                fragment = new SettingsFragment();
                break;

            case R.id.WebPage: {
                WebViewFragment webViewFragment = new WebViewFragment();
                // For a web page, extra 1 is the URL and extra 2 the title.
                webViewFragment.setUrl(extraParam1);
                webViewFragment.setTitle(extraParam2);
                fragment = webViewFragment;
            }
            break;

            default:
                fragment = new SettingsFragment();
                break;

        }
        // Extra 1 also becomes the default page of whichever fragment was chosen, and may be null.
        fragment.setDefaultPage(extraParam1);
        changeFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 keeps only the base layout, whose content_frame then receives the fragment.
        setContentView(-1);
        handleDeeplink();

        hideLeftDrawer();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
