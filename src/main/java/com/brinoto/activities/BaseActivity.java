/*
 * Shared base for the app's activities: it puts every subclass layout inside one common container,
 * swaps fragments into a content frame, loads images and post resources with Glide, and starts
 * downloads that report progress to a dialog. The fragment last swapped in or registered is kept
 * in mFragment, which resume handling, activity results and edit-mode changes all forward to. A
 * cached premium flag is compared with LoginManager so that subclasses get onPurchaseChange only
 * when the flag really changes. Activity results for in-app pages, audio picks, crops and category
 * searches are routed back to the current EditFragment or the image-selection listener.
 */
package com.brinoto.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.brinoto.R;
import com.brinoto.actionbar.ActionBarEdit;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.feed.FeedManager;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.models.Categories;
import com.brinoto.models.Post;
import com.brinoto.util.ResolutionConstants;
import com.brinoto.util.StringSignature;
import com.brinoto.util.Utils;
import com.brinoto.view.stickers.Sticker;
import com.brinoto.view.stickers.Stickers;

/**
 * Handles common activity level utilities
 */
public abstract class BaseActivity extends AppBaseActivity {

    /**
     * Duration in milliseconds of the fade that changeFragment gives to fragments that are not
     * parents.
     */
    private static final long FADE_DEFAULT_TIME = 200;
    private static final long MOVE_DEFAULT_TIME = 300;
    /**
     * Matches case 1232 in onActivityResult, which handles the result of the page opened by
     * launchInApp.
     */
    public final int REQUEST_CODE_FOR_IN_APP = 1232;
    /**
     * Set by changeFragment and setCurrentFragment, and read by notifyOnResume, onActivityResult
     * and changeFragment(int). It may be null until one of the setters runs.
     */
    protected BaseFragment mFragment;
    protected LayoutInflater mInflater;
    /**
     * Bound to the main looper, so the runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last premium state seen by this activity. The observer compares it with LoginManager so that
     * a change is reported only once.
     */
    protected boolean purchaseStatus = false;
    /**
     * Created on the first SVG bind and then reused for every later SVG load in this activity.
     */
    private RequestBuilder<PictureDrawable> requestBuilder;
    /**
     * Whatever value arrives is ignored. The callback only triggers a fresh read of the premium
     * flag from LoginManager.
     */
    private Observer<Boolean> observer = new Observer<Boolean>() {
        @Override
        public void onChanged(final Boolean aBoolean) {

            // The check is delayed by 50 ms. If the flag flips back within that time, nothing is
            // reported.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onPurchaseChange runs only when the live flag differs from the cached one.
                    // The cache is updated before the call, so a repeated notification with the
                    // same state does nothing.
                    if (purchaseStatus != LoginManager.getInstance().isPremium()) {
                        Log.e("PurchaseUpdatebase", "Changed Prev: " + purchaseStatus +
                                " ,New: " + LoginManager.getInstance().isPremium() + " Class:" + getLocalClassName());
                        purchaseStatus = LoginManager.getInstance().isPremium();
                        onPurchaseChange();
                    }

                }
            }, 50);

        }
    };

    /**
     * Passes the current premium state to the current fragment. The cache is refreshed only when a
     * fragment exists; with no fragment, nothing happens.
     */
    @Override
    public void notifyOnResume() {
        if (mFragment != null) {
            mFragment.notifyOnResume(LoginManager.getInstance().isPremium());
            purchaseStatus = LoginManager.getInstance().isPremium();
        }
    }

    public abstract void onPurchaseChange();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The cache is seeded here, so the observer reports only changes made after the activity
        // was created.
        purchaseStatus = LoginManager.getInstance().isPremium();

        // Resolution constants initialize
        ResolutionConstants.init();

        // Status and navigation bars get the same colour. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for setStatusBarColor to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // A BrinotoActivity opened with neither a current bitmap nor a URI in the application
        // has nothing to edit, so the back stack is dropped and the user is sent to
        // SearchActivity. finish() only schedules closing, so the subclass onCreate still runs
        // after this block.
        if (this instanceof BrinotoActivity && BrinoToApplication.getInstance().getCurrentBitmap() == null &&  BrinoToApplication.getInstance().getUri() == null) {
            getSupportFragmentManager().popBackStack(null, FragmentManager
                    .POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Applies the shared coachmark look and returns the same TapTarget for chaining. With mode
     * true the target is tinted and drawn opaque; with false it is untinted and transparent.
     */
    private TapTarget setTapTargetValues(TapTarget tapTarget, boolean mode) {
        tapTarget.outerCircleColor(R.color.brinoto_theme_color);
        tapTarget.outerCircleAlpha(0.85f);
        tapTarget.targetCircleColor(R.color.white);
        tapTarget.titleTextSize(20);
        tapTarget.descriptionTextSize(16);
        tapTarget.titleTextColor(R.color.white);
        tapTarget.descriptionTextColor(R.color.white);
        tapTarget.textTypeface(Typeface.SANS_SERIF);
        tapTarget.dimColor(R.color.content_background);
        tapTarget.drawShadow(true);
        tapTarget.cancelable(true);
        tapTarget.tintTarget(mode);
        tapTarget.transparentTarget(!mode);
        tapTarget.targetRadius(28);
        return tapTarget;
    }

    /**
     * Every subclass layout is placed inside activity_app_base. coordinatorLayout is looked up
     * after the base layout is set, because it only exists from that point on.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_app_base);
        // With a null parent, the root's layout_* attributes are dropped, so addView gives the
        // child the container's default layout params.
        View child = LayoutInflater.from(this).inflate(layoutResID, null);
        coordinatorLayout = findViewById(R.id.activityLayout);
        coordinatorLayout.addView(child);

    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        mFragment = currentFragment;
    }

    public AppBaseFragment getCurrentFragment() {
        return mFragment;
    }

    /**
     * The fragment must be a BaseFragment, because of the cast below. mFragment is updated before
     * the transaction is committed, so it points at the new fragment even if the commit is
     * rejected.
     */
    public void changeFragment(Fragment fragment, String fragmentClassName, boolean addToBackStack) {

        BaseFragment baseFragment = (BaseFragment) fragment;

        // Only fragments that are not parents get a 200 ms fade on entry. Parent fragments enter
        // with no transition.
        if (!baseFragment.isParent()) {
            androidx.transition.Transition slideTransition = new androidx.transition.Fade();
            slideTransition.setDuration(FADE_DEFAULT_TIME);
            fragment.setEnterTransition(slideTransition);
        }
        mFragment = baseFragment;

        // An empty or null tag falls back to the class name. For example, a tag of "" becomes the
        // fragment's fully qualified class name, which is used as both the transaction tag and the
        // back-stack name.
        if (TextUtils.isEmpty(fragmentClassName)) {
            fragmentClassName = fragment.getClass().getName();
        }

        // When the flag is true, the whole back stack is popped first, so the new fragment becomes
        // the only entry. When it is false, the new transaction is stacked on top of the existing
        // ones. The replace below is added to the back stack in both cases.
        if (addToBackStack) {
            try {
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {

            }
        }

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, fragmentClassName);
            ft.addToBackStack(fragmentClassName);
            ft.commit();
        } catch (IllegalStateException e) {

        }

        // Runs after every swap. It is an empty hook here, so subclasses with a drawer can
        // override it.
        closeDrawer();

    }

    // bind image in view
    public void bindImageSvg(ImageView imageView, String url) {
        // Nothing loads once the activity is no longer alive. The cached builder keeps the SVG
        // layer-setter listener for every call.
        if (isAlive()) {

            if (this.requestBuilder == null)
                this.requestBuilder = Glide.with(this)
                        .as(PictureDrawable.class)
                        .listener(new com.bumptech.glide.custom.svg.SvgSoftwareLayerSetter());

            this.requestBuilder
                    .load(Uri.parse(url))
                    .into(imageView);

        }
    }

    // bind image in view
    @Override
    public void bindImage(final ImageView imageView, final String url, RequestListener<Drawable> requestListener, int placeholderResID) {
        // A null or empty URL loads nothing. The ".svg" test is case-sensitive, and the SVG path
        // ignores the given listener and placeholder.
        if (isAlive() && !TextUtils.isEmpty(url)) {
            // if url ends with .svg then load it as SVG image

            if (url.endsWith(".svg"))
                bindImageSvg(imageView, url);
            else

                Glide.with(this)
                        .load(url)
                        .listener(requestListener)
                        .apply(new RequestOptions().placeholder(placeholderResID))
                        .into(imageView);


        }
    }

    /**
     * Uses the view's current drawable as the placeholder, so the old image stays visible until
     * the new one arrives. Unlike bindImage, there is no empty-URL check.
     */
    public void bindOriginalImage(final ImageView imageView, final String url, RequestListener<Drawable> requestListener) {
        if (isAlive())
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions().placeholder(imageView.getDrawable()))
                    .listener(requestListener).into(imageView);
    }

    @Override
    public void bindImage(final ImageView imageView, final String url) {

        // Failed thumbnails are retried once as originals. For example, ".../thumbnail/a.png"
        // becomes ".../original/a.png". The new URL no longer contains "/thumbnail/", so a second
        // failure does not retry again.
        bindImage(imageView, url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (url.contains("/thumbnail/")) {
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindImage(imageView, url.replace("/thumbnail/", "/original/"));
                            }
                        });
                }
                // Returning false lets Glide go on with its normal failure handling for the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                    dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

    public void bindOriginalImage(final ImageView imageView, final String url) {
        // Same one-time thumbnail-to-original retry as bindImage, but it keeps the current
        // drawable as the placeholder while the retry loads.
        bindOriginalImage(imageView, url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (url.contains("/thumbnail/")) {
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindOriginalImage(imageView, url.replace("/thumbnail/", "/original/"));
                            }
                        });
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                    dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }


    @Override
    public void bindResourceImage(final ImageView imageView, final int resourceID) {
        if (isAlive())
            Glide.with(this)
                    .load(resourceID)
                    .into(imageView);
    }


    @Override
    public void changeFragment(AppBaseFragment fragment) {
        // Delegates with an empty tag and no back-stack reset. The main overload casts to
        // BaseFragment, so the argument must be one.
        changeFragment(fragment, "", false);
    }

    public void changeFragment(BaseFragment fragment) {
        changeFragment(fragment, "", false);
    }

    /**
     * Opens the search screen as a later visit, with IS_FIRST_LAUNCH set to false.
     */
    public void dispatchImageSelectionIntent() {
        Intent intentSearch = new Intent(this, SearchActivity.class);
        intentSearch.putExtra("IS_FIRST_LAUNCH", false);
        startActivity(intentSearch);
    }

    /**
     * This and the drawer methods below are empty here. Subclasses that have a drawer override
     * them.
     */
    public void closeDrawer() {

    }

    public void openLeftDrawer() {
    }

    protected void hideLeftDrawer() {
    }

    protected void addLeftDrawer() {

    }

    public void setDrawerMode(int drawerModeTouch) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        switch (requestCode) {

            // Set to false whatever the result. Only an OK result with a "param2" extra is acted
            // on: "inapp" (any case) makes the returned intent this activity's intent and passes
            // its data to an EditFragment, "cancel" is ignored, and any other value starts the
            // returned intent as a new activity.
            case 1232:
                BrinoToApplication.isInAppAvailable = false;
                if (resultCode == RESULT_OK) {
                    if (resultData.getStringExtra("param2").equalsIgnoreCase("inapp")) {
                        setIntent(resultData);
                        if (mFragment instanceof EditFragment) {
                            ((EditFragment) mFragment).handleInAppActions(resultData.getData());
                        }
                    } else if (!resultData.getStringExtra("param2").equalsIgnoreCase("cancel")) {

                        startActivity(resultData);
                    }

                }

                break;
            // Result of an audio pick. A URI whose content type is known and does not contain
            // "audio" gets the alert. An unknown type or an audio type goes to the trim screen,
            // whose result (1016) falls through to the default case.
            case 1015:
                Uri imageUri = null;
                String mime = null;
                if (resultCode == RESULT_OK) {
                    imageUri = resultData.getData();
                    mime = resultData.getType();
                }

                if (imageUri != null) {

                    String mimeType = getContentResolver().getType(imageUri);

                    if (!TextUtils.isEmpty(mimeType) && !mimeType.contains("audio")) {

                        showOkayAlert(R.string.image_corrupted);

                    } else {

                        Intent i = new Intent(this, BrinotoMediaTrimActivity.class);
                        i.putExtra("EXTRA_AUDIO_PATH", imageUri.toString());
                        startActivityForResult(i, 1016);
                    }


                } else {


                    // Reached only when there is no URI, either because the result was not OK or
                    // because no data came back.
                    if (mOnImageSelectedListener != null)
                        mOnImageSelectedListener.onAudioSelected(imageUri, mime);

                }


                break;
            // The result is consumed and nothing is done with it.
            case 10001:
                break;

            // Reads the cropped bitmap from the application object rather than from the result
            // intent, and does so whatever the result code.
            case 1010:

                if (mOnImageSelectedListener != null)
                    mOnImageSelectedListener.onBitmapLoaded(BrinoToApplication.getInstance().getCroppedBitmap());

                break;

            // The chosen category's image is downloaded, and the progress dialog shown by
            // downloadBitmap is hidden on success and on error. Only a successful bitmap reaches
            // the listener.
            case 1007:


                if (resultCode == RESULT_OK) {
                    Categories.Category category = (Categories.Category) resultData.getSerializableExtra("SEARCH_IMAGE_RESPONSE");
                    if (category != null)

                        downloadBitmap(category.getImgUrl(), new Interfaces.OnBitmapRetrieved() {

                            @Override
                            public void onSuccessfulResponse(Bitmap response) {

                                hideBrinotoProgress();

                                if (mOnImageSelectedListener != null)
                                    mOnImageSelectedListener.onBitmapLoaded(response);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideBrinotoProgress();

                            }
                        });
                }
                break;

            // Other codes, including 1011 from launchProPage and 1016 from the trim screen, go to
            // the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, resultData);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the name that onResume stores, so it is empty after this activity is destroyed.
        BrinoToApplication.getInstance().setLastClassName("");
    }

    @Override
    public void onImageLoaded(Uri uri, String name) {

    }

    /**
     * Shows progress and forwards each progress update to the dialog. Hiding the dialog is left to
     * the listener, as in case 1007.
     */
    public void downloadBitmap(String url, Interfaces.OnBitmapRetrieved listener) {

        showBrinotoProgress(false);

        FeedManager.getInstance().downloadBitmap(url, UrlTypes.TYPE.frame, listener, new Interfaces.OnProgressUpdate() {
            @Override
            public void onProgressUpdate(final int progress) {
                updateProgress(progress);
            }
        });
    }

    /**
     * Progress is shown with true here, while downloadBitmap passes false. Updates go to the same
     * dialog.
     */
    public void retrieveVideo(final Interfaces.OnVideoDownloadListener mOnVideoDownloadListener, String
            videoUrl, String categoryID) {

        showBrinotoProgress(true);
        FeedManager.getInstance().downloadVideo(videoUrl, categoryID, mOnVideoDownloadListener, new Interfaces
                .OnProgressUpdate() {
            @Override
            public void onProgressUpdate(final int progress) {
                updateProgress(progress);
            }
        });
    }

    public void downloadAudio(final Interfaces.OnVideoDownloadListener mOnVideoDownloadListener, String
            videoUrl, String categoryID) {


        showBrinotoProgress(true);
        FeedManager.getInstance().downloadAudio(videoUrl, categoryID, mOnVideoDownloadListener, new Interfaces
                .OnProgressUpdate() {
            @Override
            public void onProgressUpdate(final int progress) {
                updateProgress(progress);
            }
        });

    }

    /**
     * Downloads the sticker's URL from getVideoUrl(true), keyed by sticker id and category id,
     * with the downloading message in the dialog.
     */
    public void downloadApng(final Sticker sticker, final Stickers modules_categories, final Interfaces
            .OnVideoDownloadListener mOnVideoDownloadListener) {

        showBrinotoProgress(true, false, getResources().getString(R.string.downloading));
        final String videoUrl = sticker.getVideoUrl(true);
        FeedManager.getInstance().downloadApng(videoUrl, sticker.getId(), modules_categories.getId(),
                mOnVideoDownloadListener, new Interfaces.OnProgressUpdate() {
                    @Override
                    public void onProgressUpdate(final int progress) {
                        updateProgress(progress);
                    }
                });

    }

    /**
     * Same as downloadApng apart from the second progress flag, which is true here.
     */
    public void downloadOverlay(final Sticker sticker, final Stickers modules_categories, final Interfaces
            .OnVideoDownloadListener mOnVideoDownloadListener) {


        showBrinotoProgress(true, true, getResources().getString(R.string.downloading));
        FeedManager.getInstance().downloadOverlay(sticker.getVideoUrl(true), sticker.getId(), modules_categories
                .getId(), mOnVideoDownloadListener, new Interfaces.OnProgressUpdate() {
            @Override
            public void onProgressUpdate(final int progress) {
                updateProgress(progress);
            }
        });

    }

    /**
     * Loads the post's content image, and only then its sub-content image. The listener gets both
     * bitmaps together. If the activity is not alive, neither load starts and the listener is
     * never called.
     */
    public void downloadResources(final Post post, final ResourceReadyListener resourceReadyListener) {
        if (isAlive()) {

            // Shared by both loads. A failure in either one reports onLoadFailed. A failed first
            // load never starts the second, so the listener hears of a failure at most once per
            // call.
            final RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean
                        isFirstResource) {
                    resourceReadyListener.onLoadFailed();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                        dataSource, boolean isFirstResource) {
                    // Returning false lets the bitmap go on to the SimpleTarget below.
                    return false;
                }
            };

            com.bumptech.glide.custom.svg.GlideApp.with(this)
                    .asBitmap()
                    .load(post.getContentUrl())
                    .signature(new StringSignature(post.getUpdatedDate()))
                    .listener(requestListener)
                    .priority(Priority.IMMEDIATE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap photoBitmap, Transition<? super
                                Bitmap> transition) {


                            com.bumptech.glide.custom.svg.GlideApp.with(BaseActivity.this)
                                    .asBitmap()
                                    .load(post.getSubContentUrl())
                                    .priority(Priority.IMMEDIATE)
                                    .signature(new StringSignature(post.getUpdatedDate()))
                                    .listener(requestListener)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap maskBitmap,
                                        Transition<? super Bitmap> transition) {
                                            resourceReadyListener.onResourceReady(photoBitmap, maskBitmap);
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Shows a blocking dialog while the photo and mask load. A failure shows a network alert when
     * there is no internet, and a generic alert otherwise.
     */
    public void launchEditPost(final Post post) {

        if (isAlive()) {
            showDialog(true);
            downloadResources(post, new ResourceReadyListener() {
                @Override
                public void onLoadFailed() {
                    hideDialog();
                    if (!Utils.hasInternetAccess()) {
                        showOkayAlert(R.string.NETWORK_ERROR_MESSAGE);
                    } else {
                        showOkayAlert(R.string.generic_error);
                    }
                }

                @Override
                public void onResourceReady(Bitmap photoBitmap, Bitmap maskBitmap) {
                    hideDialog();
                    // Both bitmaps are required. If either is null, the dialog is hidden and
                    // nothing else happens.
                    if (photoBitmap != null && maskBitmap != null) {

                        // BrinotoActivity's onCreate returns to search unless a current bitmap
                        // or URI is set, so the bitmaps must be stored before the activity is
                        // started.
                        BrinoToApplication.getInstance().setCurrentBitmap(photoBitmap);
                        BrinoToApplication.getInstance().setMaskBitmap(maskBitmap);

                        Intent intent = new Intent(BaseActivity.this, BrinotoActivity.class);
                        // An existing BrinotoActivity above this one in the task is reused:
                        // CLEAR_TOP removes activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The edit bundle is built with R.id.drawer_ripple, and the post travels
                        // with it under "POST".
                        Bundle extras = EditFragment.getBundle(null, R.id.drawer_ripple);
                        extras.putSerializable("POST", post);
                        intent.putExtras(extras);
                        startActivity(intent);

                    }
                }
            });
        }
    }

    /**
     * Opens the pro page through the fragment host with request code 1011. Without internet, the
     * network alert is shown instead.
     */
    public void launchProPage() {

        if (Utils.hasInternetAccess()) {
            Intent i = new Intent(this, BrinotoFragmentActivity.class);
            i.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivityForResult(i, 1011);

        } else {
            showNetworkErrorAlert();
        }


    }

    /**
     * Opens the settings page in the fragment host, with its own action bar hidden and the
     * settings title passed along.
     */
    public void launchSettingsPage() {
        Intent i = new Intent(this, BrinotoFragmentActivity.class);
        i.putExtra("bundle_key_deeplink", R.id.SettingsPage);

        i.putExtra("bundle_show_actionbar", false);
        i.putExtra("bundle_actionbar_title", getString(R.string.settings));
        startActivity(i);
    }

    /**
     * Opens the in-app page for a result under REQUEST_CODE_FOR_IN_APP. Without internet, it does
     * nothing and shows no alert.
     */
    public void launchInApp() {

        if (Utils.hasInternetAccess()) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("param", "https://api.vendor" +
                    ".example/andor-engagement-1.0/inappNotification");
            i.putExtra("param1", "In-App");
            i.putExtra("param2", true);
            startActivityForResult(i, REQUEST_CODE_FOR_IN_APP);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Records which activity is in front; onDestroy clears the name again.
        BrinoToApplication.getInstance().setLastClassName(getLocalClassName());

        notifyOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Can be called from any thread, because the update is moved to the UI thread. It does nothing
     * unless the dialog is showing.
     */
    public void resetProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCustomDialogView != null && mCustomDialogView.isShowing()) {

                    mCustomDialogView.resetProgress(message);
                }
            }
        });
    }

    /**
     * Does not swap fragments. It only switches the edit mode of a current EditFragment, and does
     * nothing for any other fragment.
     */
    public void changeFragment(int position) {
        if (mFragment instanceof EditFragment) {
            ((EditFragment) mFragment).initEditMode(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The no-argument Handler uses the calling thread's looper, so this must be called from a
     * looper thread such as the UI thread. The prompt appears 250 ms later and takes the view's id
     * as its target id.
     */
    public void showCoachmark(View view, String title, String desc, int resID, TapTargetView.Listener mListener,
                                 long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Drawable icon = ContextCompat.getDrawable(BaseActivity.this, resID);

                TapTarget tapTarget = TapTarget.forView(view, title, desc);

                // These settings match setTapTargetValues with mode true, plus the given icon.
                tapTarget.outerCircleColor(R.color.brinoto_theme_color);
                tapTarget.outerCircleAlpha(0.85f);
                tapTarget.targetCircleColor(R.color.white);
                tapTarget.titleTextSize(20);
                tapTarget.descriptionTextSize(16);
                tapTarget.titleTextColor(R.color.white);
                tapTarget.descriptionTextColor(R.color.white);
                tapTarget.textTypeface(Typeface.SANS_SERIF);
                tapTarget.dimColor(R.color.content_background);

                tapTarget.drawShadow(true);
                tapTarget.cancelable(true);
                tapTarget.tintTarget(true);
                tapTarget.transparentTarget(false);
                tapTarget.icon(icon);
                tapTarget.targetRadius(28);

                TapTargetView.showFor(BaseActivity.this, tapTarget.id(view.getId()), mListener);

            }
        }, 250);


    }

    /**
     * The prompt appears only when shownCount is 0, 250 ms after the call, as a one-target
     * sequence that continues past a cancel.
     */
    public void showShareAndUploadCoachmark(final ActionBarEdit actionBarHome, final int shownCount) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (shownCount == 0) {

                    Drawable icon = ContextCompat.getDrawable(BaseActivity.this, R.drawable.ic_action_save);

                    TapTarget tapTarget = TapTarget.forView(actionBarHome.findViewById(R.id.btnShare),
                            getResources().getString(R.string.saveShare), getResources()
                                    .getString(R.string.save_share_coachmark_message));

                    tapTarget.icon(icon);
                    setTapTargetValues(tapTarget, true);
                    // init tap target prompt builder
                    TapTargetSequence tapTargetSequence = new TapTargetSequence(BaseActivity.this);
                    tapTargetSequence.continueOnCancel(true);
                    tapTargetSequence.targets(tapTarget);
                    tapTargetSequence.start();

                    // Set once the sequence has started, not when the user dismisses it.
                    BrinoToApplication.getInstance().mIsModuleCoachmarkShown = true;
                }
            }
        }, 250);


    }


    /**
     * Callback for downloadResources. onResourceReady gets the photo and the mask together once
     * both have loaded, and onLoadFailed reports the first failed load.
     */
    public interface ResourceReadyListener {
        void onLoadFailed();

        void onResourceReady(Bitmap photoBitmap, Bitmap maskBitmap);
    }

}
