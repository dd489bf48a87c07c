/*
 * Shows one full-screen fragment in this activity, picked by an int page id passed in the launch
 * intent. The static goto helpers build that intent with the page id, a show-action-bar flag and a
 * title. onCreate reads them, sets up the toolbar and lets initFragment map the id to a fragment.
 * Images picked in the photo album or gallery fragments, or through the picker or camera, go
 * through a shared listener: Glide loads them at a capped size into the application's current
 * bitmap, then the crop activity starts with request code 1020. A successful crop result moves the
 * cropped bitmap into place and opens BrinotoActivity. Storage and camera permission results
 * arrive as main-thread event-bus events while the activity is started.
 */
package com.brinoto.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mivonor.fragment.AboutFragment;
import com.mivonor.fragment.GalleryFragment;
import com.mivonor.fragment.NewSettingsFragment;
import com.mivonor.fragment.NewTutorialFragment;
import com.mivonor.fragment.PayAgreementFragment;
import com.mivonor.fragment.VipFragment;
import com.chrome.tabs.WebViewFragment;
import com.brinoto.R;
import com.brinoto.actionbar.ActionBarGeneric;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.DraftFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.fragments.PhotoAlbumFragment;
import com.brinoto.fragments.SettingsFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.util.Events;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.ResolutionConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrinotoFragmentActivity extends BaseActivity {
    /**
     * Page id read from the "bundle_key_deeplink" extra. It is 0 when the extra is absent, which
     * matches no branch in initFragment, so no fragment is added.
     */
    private int type;
    /**
     * Number of changeFragment calls so far. Each back press decrements it, and the activity
     * finishes once it drops to zero: after a single fragment, one back press gives 0 and
     * finishes.
     */
    private int mCount;
    /**
     * Set by openGallery and cleared once a storage grant opens the picker. It lets
     * storagePermissionChanged tell a gallery-launch request apart from a permission change meant
     * for GalleryFragment.
     */
    private boolean launchAlbum = false;

    public BrinotoFragmentActivity() {
    }

    /**
     * Each goto helper sends the same three extras. The page id must be one initFragment checks,
     * and the title must be non-empty, or onCreate hides the toolbar.
     */
    public static void gotoAboutFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.AboutPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "项目");
        context.startActivity(intent);
    }

    public static void gotoPhotoAlbumFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.PhotoAlbumPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "创作");
        context.startActivity(intent);
    }

    /**
     * Some page ids come from the app's own R class and others from com.czp.motion.R. Each must
     * match the R class initFragment compares it with, or the page stays blank.
     */
    public static void gotoDraftFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.DraftPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "我的作品");
        context.startActivity(intent);
    }

    public static void gotoVipFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", R.id.ProPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "会员中心");
        context.startActivity(intent);
    }

    public static void gotoNewSettingsFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.NewSettingsPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "设置");
        context.startActivity(intent);
    }

    public static void gotoGalleryFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.GalleryPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "开始创作");
        context.startActivity(intent);
    }

    public static void gotoPayAgreementFragment(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.PayAgreementPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "VIP会员协议");
        context.startActivity(intent);
    }

    public static void gotoNewTutorialPage(Context context){
        Intent intent = new Intent(context, BrinotoFragmentActivity.class);
        intent.putExtra("bundle_key_deeplink", com.czp.motion.R.id.NewTutorialPage);
        intent.putExtra("bundle_show_actionbar", true);
        intent.putExtra("bundle_actionbar_title", "教程");
        context.startActivity(intent);
    }
    /**
     * Checks the id against each known page in turn and pushes at most one new fragment. An
     * unknown id leaves fragment null and changes nothing.
     */
    private void initFragment(int type) {
        BaseFragment fragment = null;
        if (type == R.id.DraftPage) {
            fragment = new DraftFragment();
        } else if (type == R.id.SettingsPage) {
            fragment = new SettingsFragment();
        } else if (type == com.czp.motion.R.id.NewTutorialPage) {
            fragment = new NewTutorialFragment();
        } else if (type == R.id.WalkThrough) {
            fragment = new OnBoardFragment();
        } else if (type == com.czp.motion.R.id.AboutPage) {
            fragment = new com.mivonor.fragment.AboutFragment();  // 项目
        } else if (type == R.id.ProPage) {
            fragment = new VipFragment();  // 会员中心

        } else if (type == com.czp.motion.R.id.NewSettingsPage) {
            fragment = new NewSettingsFragment();// 设置

        } else if (type == com.czp.motion.R.id.PayAgreementPage) {
            fragment = new PayAgreementFragment();  // 会员协议
        }else if (type == com.czp.motion.R.id.PhotoAlbumPage) {
            // The photo album and gallery fragments get the shared listener, so a picked image
            // enters the load-and-crop flow in this activity.
            fragment = new PhotoAlbumFragment();
            ((PhotoAlbumFragment) fragment).setOnImageSelectionListener(onImageSelectedListener);
        }  else if (type == com.czp.motion.R.id.GalleryPage) {
            fragment = new GalleryFragment();
            ((GalleryFragment) fragment).setOnImageSelectionListener(onImageSelectedListener);
        } else if (type == R.id.WebPage) {
            fragment = new WebViewFragment();
            // None of the goto helpers here set this extra, so the caller that opens the web page
            // must supply the URL.
            String url = getIntent().getStringExtra("bundle_key_deeplink_extraparam1");
            ((WebViewFragment) fragment).setUrl(url);


        }
        if (fragment != null) {
            // The cast requires every fragment created above to be an AppBaseFragment, even though
            // the local is typed BaseFragment.
            changeFragment((AppBaseFragment) fragment);
        }
    }

    @Override
    public void changeFragment(BaseFragment mFragment) {
        mCount++;
        // This reference is where onActivityResult, notifyOnResume, onBackPressed and the gallery
        // permission event send their calls. It is updated before the transaction, whether or not
        // the commit succeeds.
        this.mFragment = mFragment;
        String stringName = "";
        if (TextUtils.isEmpty(stringName)) {
            // The fully qualified class name serves as both the fragment tag and the back-stack
            // entry name.
            stringName = mFragment.getClass().getName();
        }
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment is in content_frame. addToBackStack records the
            // step so it can be popped later.
            ft.replace(R.id.content_frame, mFragment, stringName);
            ft.addToBackStack(stringName);
            ft.commit();
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void notifyOnResume() {
        if(mFragment != null){
            // The argument is true only when premium status differs from the stored
            // purchaseStatus; the stored value is then updated. Example: stored false, now
            // premium, so the fragment gets true and false is replaced by true.
            mFragment.notifyOnResume(purchaseStatus != LoginManager.getInstance().isPremium());
            purchaseStatus = LoginManager.getInstance().isPremium();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current fragment gets the result first, and super runs only if the fragment reports
        // it unhandled. The crop check below runs in either case.
        if (!mFragment.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {
            // 1020 is the request code the image listener uses to start CropActivity.
            if (requestCode== 1020) {
                // Remove mask bitmap
                BrinoToApplication.getInstance().setMaskBitmap(null);
                // Re-set bitmaps in application
                BrinoToApplication.getInstance().setCurrentBitmap(BrinoToApplication.getInstance().getCroppedBitmap());
                BrinoToApplication.getInstance().setCroppedBitmap(null);
                // Start edit activity from here
                Intent brinotoIntent = new Intent(this, BrinotoActivity.class);
                // CLEAR_TOP combined with REORDER_TO_FRONT brings an existing BrinotoActivity
                // forward instead of stacking a new copy on top.
                brinotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                brinotoIntent.putExtras(EditFragment.getBundle(null, R.id.drawer_ripple));
                startActivity(brinotoIntent);
                // Returning here keeps anything after the crop branch from running once the editor
                // is started.
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The counter is decremented before the comparison. With two fragments pushed, the first
        // back press gives 1 and goes to the fragment, and the second gives 0 and finishes.
        if (--mCount > 0) {
            mFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_brinoto_fragment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Zero content insets let the custom action bar view span the full toolbar width.
        toolbar.setContentInsetsAbsolute(0,0);
        type = getIntent().getIntExtra("bundle_key_deeplink", 0);
        // The toolbar is visible only when the flag is true and the title is non-empty; otherwise
        // it is set to GONE.
        if(getIntent().getBooleanExtra("bundle_show_actionbar", false)){
            String title = getIntent().getStringExtra("bundle_actionbar_title");
            if(!TextUtils.isEmpty(title)){
                ActionBarGeneric actionBar = new ActionBarGeneric(this, title);
                Toolbar toolbar2 = findViewById(R.id.toolbar);
                // Existing toolbar children are removed so the ActionBarGeneric view is its only
                // content.
                toolbar2.removeAllViews();
                toolbar2.addView(actionBar);
                toolbar2.setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        // The fragment is added only after setContentView, because content_frame must exist for
        // the transaction.
        initFragment(type);
        hideLeftDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPurchaseChange() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop mean the @Subscribe handlers below only
        // receive events while the activity is started.
        BrinotoEventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BrinotoEventBus.getDefault().unregister(this);
    }

    public void openGallery() {
        // The flag must be set before the permission request so the StoragePermissionEvent it
        // causes opens the picker.
        launchAlbum = true;
        requestStoragePermission();
    }

    public void openCamera() {
        requestCameraPermission();
    }

    /**
     * Shared by the album and gallery fragments and by the picker and camera dispatch. Both
     * callbacks end with the loaded bitmap as the current bitmap and CropActivity started with
     * request code 1020.
     */
    private Interfaces.OnImageSelectedListener onImageSelectedListener = new Interfaces.OnImageSelectedListener() {
        @Override
        public void onImageSelected(Uri imageUri, String path) {
            // A null URI does nothing. Otherwise a loading dialog shows, and the current and
            // cropped bitmaps are cleared so earlier images do not reach the crop step.
            if (imageUri != null) {
                String message = getString(R.string.string_loading);
                showDialog(Boolean.TRUE, message);
                BrinoToApplication.getInstance().setCurrentBitmap(null);
                BrinoToApplication.getInstance().setCroppedBitmap(null);

                // override caps the decoded size at the maximum supported resolution, so large
                // photos are scaled before they are held in memory.
                com.bumptech.glide.custom.svg.GlideApp.with(BrinotoFragmentActivity.this)
                        .asBitmap()
                        .load(imageUri)
                        .override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                        .into(new SimpleTarget() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // On a failed load only the dialog is hidden and no crop starts.
                                hideDialog();
                            }

                            @Override
                            public void onResourceReady(Object o, Transition transition) {
                                hideDialog();
                                // The raw SimpleTarget passes an Object, so the resource is cast
                                // back to Bitmap.
                                Bitmap bitmap = (Bitmap)  o;
                                if (bitmap != null) {
                                    BrinoToApplication.getInstance().setCurrentBitmap(bitmap);
                                    // Start crop activity
                                    Intent cropIntent = new Intent(BrinotoFragmentActivity.this, CropActivity.class);
                                    startActivityForResult(cropIntent, 1020);
                                }
                            }
                        });
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                BrinoToApplication.getInstance().setCurrentBitmap(null);
                BrinoToApplication.getInstance().setCroppedBitmap(null);

                // An already-loaded bitmap also goes through Glide, so it is held to the same
                // maximum resolution as URI loads.
                com.bumptech.glide.custom.svg.GlideApp.with(BrinotoFragmentActivity.this)
                        .asBitmap()
                        .load(bitmap)
                        .override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object o, Transition transition) {
                                hideDialog();
                                Bitmap bitmap = (Bitmap)  o;
                                if (bitmap != null) {
                                    BrinoToApplication.getInstance().setCurrentBitmap(bitmap);
                                    // Start crop activity
                                    Intent cropIntent = new Intent(BrinotoFragmentActivity.this, CropActivity.class);
                                    startActivityForResult(cropIntent, 1020);
                                }
                            }
                        });
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        // A denied event is ignored. When granted, launchAlbum decides between opening the picker
        // and forwarding the event to a current GalleryFragment.
        if (event.isGranted()) {
            if (launchAlbum) {
                dispatchPickImageIntent(onImageSelectedListener);
                // Clearing the flag makes later grants go to GalleryFragment instead of reopening
                // the picker.
                launchAlbum = false;
                return;
            } else if (mFragment != null && mFragment instanceof GalleryFragment) {
                ((GalleryFragment) mFragment).storagePermissionChanged(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermisisonChanged(Events.CameraPermissionEvent event) {
        dispatchTakePictureIntent(onImageSelectedListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adRefreshEvent(Events.AdRefreshEvent event) {
    }

}
