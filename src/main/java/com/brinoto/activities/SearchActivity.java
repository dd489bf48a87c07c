/*
 * The home screen. It shows HomeFragment, asks for privacy consent or shows the splash ad, and
 * checks the server for a newer version. Once loadHome wires the toolbar and tab labels to
 * handleClick, that method swaps tab fragments through changeTabFragment, and showSelected
 * highlights the chosen tab. A picked or captured image comes back through
 * onImageSelectedListener. Glide decodes it at a capped size, it is stored as the application's
 * current bitmap, and CropActivity is started for result 1020. Album and camera clicks first
 * request permissions, and the results arrive as event-bus events that are received only between
 * onStart and onStop.
 */
package com.brinoto.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mivonor.fragment.HomeFragment;
import com.mivonor.urlhttputils.CallBackUtil;
import com.mivonor.urlhttputils.UrlHttpUtil;
import com.mivonor.utils.AppInitUtils;
import com.mivonor.utils.ConstantUtils;
import com.mivonor.utils.DialogUtils;
import com.mivonor.utils.ManifestUtils;
import com.mivonor.utils.SPUtils;
import com.brinoto.R;
import com.brinoto.actionbar.ActionBarHome;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.DraftFragment;
import com.brinoto.fragments.PhotoAlbumFragment;
import com.brinoto.fragments.PhotoSearchFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.SDCardManager;
import com.brinoto.util.Events;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.ResolutionConstants;
import com.brinoto.util.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.ISplashAdListener;
import main.com.advertisement.uniad.core.config.AdConfig;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AppAdPositionName;
import main.com.advertisement.uniad.core.view.AdvertisementFrameLayout;

/**
 * Starts on HomeFragment with the tab strip hidden. The tabs (recents, search, drafts) appear only
 * after loadHome runs. On every create it also asks the server whether a newer version exists.
 * The first start asks for privacy consent; once it is given, each start shows the splash ad.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ISplashAdListener {

    /** How long the splash stays at most: Pangle's splash runs without the SDK's countdown. */
    private static final long SPLASH_MS = 5000;

    /**
     * Taken from the IS_FIRST_LAUNCH extra, defaulting to true. It decides whether the settings
     * button opens the settings page before finishing and whether back reports RESULT_CANCELED. It
     * is also passed to ActionBarHome.
     */
    protected boolean isFirstLaunch = true;
    /**
     * Only changeTabFragment assigns this, so it starts null and the first tab click always builds
     * a fragment. handleClick compares against it to skip rebuilding the current tab, and
     * showSelected reads it to pick the highlight.
     */
    protected BaseFragment mCurrentFragment;
    protected LinearLayout tabLayout;
    /**
     * Marks that the storage request came from the album tab. storagePermissionChanged opens the
     * picker only when it is set and always clears it, so a grant raised elsewhere does not open
     * the picker.
     */
    private boolean launchAlbum = false;

    /**
     * These stay null until loadHome runs. showSelected dereferences them, so calling
     * changeTabFragment earlier commits the swap and then hits an exception that its catch
     * swallows.
     */
    private TextView tvActionAlbum;
    private TextView tvActionRecents;
    private TextView tvActionSearch;
    private TextView tvActionDraft;
    /**
     * Assigned only when a splash is actually shown; while it is null, removeSplash does nothing.
     */
    private AdvertisementFrameLayout mSplashContainer;

    static {
        // Runs at class load, before any layout is inflated, so compat widgets can load vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the default of true.
            isFirstLaunch = intent.getBooleanExtra("IS_FIRST_LAUNCH", true);
        }
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        // Hidden until loadHome, so only HomeFragment is reachable at first.
        tabLayout.setVisibility(View.GONE);
        changeFragment(new HomeFragment());

        // The first start asks for consent; Umeng's full init and the splash wait for it.
        if (SPUtils.getInstance().getBoolean(ConstantUtils.HAS_SHOW_PRIVACY_AGREE)) {
            // Consent was stored on an earlier start, so the splash is shown straight away.
            showSplashAd();
        } else {
            // The callback stores the flag before anything else, so later creates skip the dialog.
            // It then runs the deferred init and shows the splash.
            DialogUtils.showPrivacyAgreeDlg(this, v -> {
                SPUtils.getInstance().put(ConstantUtils.HAS_SHOW_PRIVACY_AGREE, true);
                AppInitUtils.setupUmeng(getApplication());
                showSplashAd();
            });
        }

        // Ask the server whether a newer app version is available
        final String url = ManifestUtils.readMetaData(this, "baseUrl") + "/api/check_update";
        // The URL is the manifest meta-data baseUrl plus the check path. A failed request is
        // ignored, so the screen simply shows no prompt.
        UrlHttpUtil.get(url, null, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt turns a missing Code into 0, which counts as success. getInt on
                    // VersionCode throws when the field is absent, and the catch below swallows
                    // that. Example: a server VersionCode of 12 against installed 11 shows the
                    // dialog; 11 against 11 does not.
                    final int error_code = jsonObject.optInt("Code");
                    // UpdateStatus 2 means forced. The negative button is then left off, and with
                    // setCancelable(false) the store button is the only way forward.
                    boolean is_force = jsonObject.optInt("UpdateStatus") == 2;
                    String versionName = jsonObject.optString("VersionName");
                    if (error_code == 0 && jsonObject.getInt("VersionCode") > Utils.getVersionCode(SearchActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this)
                                .setTitle("发现新版本: " + versionName)
                                .setMessage(jsonObject.getString("ModifyContent"))
                                .setCancelable(false)
                                .setPositiveButton("去应用市场升级", null);
                        if (!is_force) {
                            builder.setNegativeButton("下次", (dialog, which) -> {
                                dialog.dismiss();
                            });
                        }
                        AlertDialog alertDialog = builder.show();
                        // The button exists only after show(). Replacing its click listener
                        // bypasses AlertDialog's own handler, so tapping it opens the store
                        // without dismissing the dialog, and a forced update keeps blocking the
                        // screen.
                        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(v -> {
                            com.mivonor.utils.Utils.rateInMarket(SearchActivity.this);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the kaiping splash over Home, unless the ad config has none (not loaded yet, or left
     * out for a VIP user). It is removed when dismissed, on an error, or after SPLASH_MS.
     */
    private void showSplashAd() {
        AdConfig config = AdManager.getInstance().getAdConfig();
        // There is nothing to show when the ad config is absent or has no kaiping entry. The
        // container stays hidden and mSplashContainer stays null.
        if (config == null || config.getDisplayConfig(AppAdPositionName.KAIPING) == null) {
            return;
        }
        mSplashContainer = findViewById(R.id.splash_container);
        mSplashContainer.setVisibility(View.VISIBLE);
        // This activity is the listener, so dismiss and error callbacks end the splash.
        AdManager.getInstance().showAd(AppAdPositionName.KAIPING, this, new AdContext(this, mSplashContainer));
        // An upper bound on the splash. Removal can therefore run twice, after a dismiss and then
        // on timeout.
        mSplashContainer.postDelayed(this::removeSplash, SPLASH_MS);
    }

    private void removeSplash() {
        // The view is detached from its parent rather than hidden. After the first call the parent
        // is null, so repeated calls do nothing.
        if (mSplashContainer != null && mSplashContainer.getParent() != null) {
            ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
        }
    }

    @Override
    public void onAdDismiss(String appPositionName) {
        removeSplash();
    }

    @Override
    public void onAdError(String appPositionName, String errorCode, String errorMsg, AdPosition adPosition) {
        removeSplash();
    }

    /**
     * Only dismiss and error change the screen; show and click need no handling.
     */
    @Override
    public void onAdShow(String appPositionName, AdPosition adPosition, View createdAdView) {
    }

    @Override
    public void onAdClick(String appPositionName, AdPosition adPosition, View createdAdView) {
    }

    public void loadHome() {
        // Built here rather than in onCreate, so the toolbar and ActionBarHome exist only once the
        // tabs are enabled.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setVisibility(View.VISIBLE);
        setActionBar(toolbar);

        tvActionAlbum = (TextView) findViewById(R.id.action_album);
        tvActionRecents = (TextView) findViewById(R.id.action_recents);
        tvActionSearch = (TextView) findViewById(R.id.action_search);
        tvActionDraft = (TextView) findViewById(R.id.action_drafts);

        tvActionAlbum.setOnClickListener(this);
        tvActionSearch.setOnClickListener(this);
        tvActionRecents.setOnClickListener(this);
        tvActionDraft.setOnClickListener(this);

        tabLayout.setVisibility(View.VISIBLE);
        // Opens PhotoAlbumFragment as the default tab and highlights it.
        handleClick(R.id.action_recents);
    }

    public void changeTabFragment(AppBaseFragment appBaseFragment) {
        // Set before the commit so showSelected sees the new tab even though the transaction runs
        // later.
        this.mCurrentFragment = (BaseFragment) appBaseFragment;
        String tag = appBaseFragment.getClass().getName();
        try {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, appBaseFragment, tag);
            // Each switch is pushed with its class name as the tag. onBackPressed finishes the
            // activity instead of popping, so the back key never walks these entries.
            ft.addToBackStack(tag);
            ft.commit();
            showSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleClick(int id) {
        switch (id) {
            case R.id.btnSettings: {
                // With the first-launch flag set, the settings page is opened through the
                // bundle_key_deeplink extra before this screen closes. Without it the screen just
                // finishes and returns to its caller.
                if (isFirstLaunch) {
                    Intent intent = new Intent(this, BrinotoFragmentActivity.class);
                    intent.putExtra("bundle_key_deeplink", R.id.SettingsPage);
                    startActivity(intent);
                }
                finish();
                break;
            }

            case R.id.action_album:
                // Set before the request because the grant arrives later as a
                // StoragePermissionEvent.
                launchAlbum = true;
                requestStoragePermission();
                break;

            case R.id.action_search:
                // Tapping the tab already shown does nothing, so the fragment and its state are
                // kept.
                if (!(mCurrentFragment instanceof PhotoSearchFragment)) {
                    PhotoSearchFragment f = new PhotoSearchFragment();
                    f.setOnImageSelectionListener(onImageSelectedListener);
                    changeTabFragment(f);
                }
                break;

            case R.id.action_recents:
                if (!(mCurrentFragment instanceof PhotoAlbumFragment)) {
                    PhotoAlbumFragment f = new PhotoAlbumFragment();
                    f.setOnImageSelectionListener(onImageSelectedListener);
                    changeTabFragment(f);
                }
                break;
            case R.id.action_drafts:
                if (!(mCurrentFragment instanceof DraftFragment)) {
                    changeTabFragment(new DraftFragment());
                }
                break;
            case R.id.action_camera:
                // The picture intent is sent from cameraPermisisonChanged once the permission
                // event arrives.
                requestCameraPermission();
                break;

        }
    }

    /*----------------------------------------------------------------------
    *  기능: 후퇴단추에 해당한 처리
    ---------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        // A non-first launch was started by another screen, which gets RESULT_CANCELED. Either way
        // the activity closes instead of popping the fragment back stack.
        if (!isFirstLaunch) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // Click Handler

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temp cleanup runs on its own thread so file deletion does not hold up the main thread
        // during destroy.
        Thread thread = new Thread(() -> SDCardManager.getInstance().deleteTemp());
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both callbacks follow the same path. They clear the application's bitmaps, decode at no more
     * than MAX_SUPPORTED_RESOLUTION width and height, store the result as the current bitmap, and
     * start CropActivity with 1020. A null bitmap or Uri is ignored.
     */
    private Interfaces.OnImageSelectedListener onImageSelectedListener = new Interfaces.OnImageSelectedListener() {

        @Override
        public void onBitmapLoaded(final Bitmap bitmap) {
            if (bitmap != null) {

                // Cleared before loading, so if the decode never delivers, no stale image is left
                // for the crop screen.
                BrinoToApplication.getInstance().setCurrentBitmap(null);
                BrinoToApplication.getInstance().setCroppedBitmap(null);

                com.bumptech.glide.custom.svg.GlideApp.with(SearchActivity.this).asBitmap().load(bitmap).override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                // No dialog was shown on this path. The call is made so a dialog
                                // left open elsewhere is closed.
                                hideDialog();
                                if (resource != null) {
                                    BrinoToApplication.getInstance().setCurrentBitmap(resource);
                                    Intent intent = new Intent(SearchActivity.this, CropActivity.class);
                                    startActivityForResult(intent, 1020);
                                }
                            }

                        });

            }
        }

        @Override
        public void onImageSelected(Uri data, String error) {

            if (data != null) {

                String messages = getString(R.string.string_loading);
                // The loading dialog stays up until Glide reports ready or failed; both callbacks
                // hide it.
                showDialog(true, messages);
                BrinoToApplication.getInstance().setCurrentBitmap(null);
                BrinoToApplication.getInstance().setCroppedBitmap(null);

                com.bumptech.glide.custom.svg.GlideApp.with(SearchActivity.this).asBitmap().load(data).override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                hideDialog();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                hideDialog();
                                if (resource != null) {
                                    BrinoToApplication.getInstance().setCurrentBitmap(resource);
                                    Intent intent = new Intent(SearchActivity.this, CropActivity.class);
                                    startActivityForResult(intent, 1020);
                                }
                            }

                        });

            }
        }
    };


    @Override
    public void onPurchaseChange() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so permission events raised while stopped are not
        // delivered here.
        BrinotoEventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BrinotoEventBus.getDefault().unregister(this);
    }

    public void setActionBar(Toolbar toolbar) {
        toolbar.addView(new ActionBarHome(this, this, isFirstLaunch));
    }

    /**
     * Highlights one tab and clears the other two. A fragment of any other type leaves every
     * background as it was.
     */
    private void showSelected() {
        if (mCurrentFragment instanceof PhotoAlbumFragment) {
            tvActionRecents.setBackgroundResource(R.drawable.rounded_corner);
            tvActionSearch.setBackgroundResource(android.R.color.transparent);
            tvActionDraft.setBackgroundResource(android.R.color.transparent);
        } else if (mCurrentFragment instanceof PhotoSearchFragment) {
            tvActionSearch.setBackgroundResource(R.drawable.rounded_corner);
            tvActionRecents.setBackgroundResource(android.R.color.transparent);
            tvActionDraft.setBackgroundResource(android.R.color.transparent);
        } else if (mCurrentFragment instanceof DraftFragment) {
            tvActionDraft.setBackgroundResource(R.drawable.rounded_corner);
            tvActionSearch.setBackgroundResource(android.R.color.transparent);
            tvActionRecents.setBackgroundResource(android.R.color.transparent);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        if (launchAlbum && event.isGranted()) {
            dispatchPickImageIntent(onImageSelectedListener);
        }
        // Cleared whether or not the permission was granted, so a later grant does not open the
        // picker by surprise.
        launchAlbum = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermisisonChanged(Events.CameraPermissionEvent event) {
        dispatchTakePictureIntent(onImageSelectedListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adRefreshEvent(Events.AdRefreshEvent adRefreshEvent) {
    }

}
