/*
 * Base fragment for screens hosted by a BaseActivity. It takes the activity, application and an
 * executor in onCreate, registers itself as the activity's current fragment in onCreateView, and
 * calls initUiFirstTime from onActivityCreated. It calls setActionBar on each resume and
 * handleScreenPause on each pause. It also offers overlay helpers, image binding through the
 * activity, a settings snackbar and a content-URI bitmap decoder. The remaining methods are hooks
 * that do nothing or return null or false until a subclass overrides them.
 */
package com.brinoto.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.managers.WindowCallbacks;
import com.brinoto.util.Events;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class BaseFragment extends AppBaseFragment {
    /**
     * Hides AppBaseFragment's mContext of type AppBaseActivity. Both are set from getActivity(),
     * and code in AppBaseFragment, such as onBackPressed(View), uses that other field.
     */
    protected BaseActivity mContext;
    protected ExecutorService mExecutor;
    /**
     * Not assigned in this class. A subclass must set it before setOverlapView,
     * setZoomableOverlapView or removeOverlapView is called.
     */
    protected LinearLayout mOverlapLayout;
    protected View mView;
    protected LinearLayout mActionBarLayout = null;
    protected LinearLayout llAdView;
    /**
     * Set in onAttach only when the host implements FragmentNavigation; otherwise it stays null.
     */
    FragmentNavigation mFragmentNavigation;

    /**
     * For premium users this clears the ad container. It is called from notifyOnResume, so the
     * change shows when the screen is notified on resume.
     */
    private void checkAndRemoveAds() {
        if (llAdView != null) {
            if (LoginManager.getInstance().isPremium()) {
                llAdView.removeAllViews();
            }
        }
    }

    public void addWindowCallback() {
        // Wraps the window's current callback instead of dropping it, so WindowCallbacks receives
        // the old one.
        Window.Callback o = mContext.getWindow().getCallback();
        mContext.getWindow().setCallback(new WindowCallbacks(o));
    }


    public void bindImage(ImageView imageView, String path) {
        mContext.bindImage(imageView, path);
    }

    protected void changeFragment(BaseFragment frgmt) {
        if (mContext != null) {
            mContext.changeFragment(frgmt, "", false);
        }
    }

    protected boolean isSafe() {
        // True only while the fragment is added, not being removed or detached, and has both an
        // activity and a view, which is when its UI can be touched.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    public LinearLayout getActionBar() {
        return mActionBarLayout;
    }


    public View getOverlayView() {
        return mOverlapLayout;
    }

    @Override
    public void notifyOnResume(boolean refreshOnResume) {

        super.notifyOnResume(refreshOnResume);
        checkAndRemoveAds();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = (BaseActivity) getActivity();

        mResources = mContext.getResources();
        // Runs after mContext and mResources are set, so the hook can use them.
        initUiFirstTime();


    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike AppBaseFragment, the back press is reported to the activity as completed rather
        // than passed to the activity's onBackPressed.
        mContext.onBackPressTaskCompleted();
        return;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Repeats the work of AppBaseFragment.onCreate, and also fills this class's own mContext
        // and the executor.
        mFragmentTaskId = hashCode();

        mContext = (BaseActivity) getActivity();
        mAppState = BaseApplication.getInstance();
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();
    }

    public void onImageLoaded(Uri uri) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each subclass that calls super registers itself as the activity's current fragment every
        // time its view is created.
        mContext.setCurrentFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
        handleScreenPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();

    }

    public void removeOverlapView() {
        mOverlapLayout.removeAllViews();
    }

    /**
     * Shows v centered in the overlay container. A view can have only one parent, so v is first
     * detached from any old parent. The container gets RelativeLayout params with CENTER_IN_PARENT
     * set to -1, the value of RelativeLayout.TRUE, so its own parent must be a RelativeLayout.
     */
    public void setOverlapView(View v) {

        if (v != null) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mOverlapLayout.setLayoutParams(params);
        mOverlapLayout.addView(v);

    }

    /**
     * Like setOverlapView, but both v and the container fill their parents. v must not be null
     * here because its layout params are set.
     */
    public void setZoomableOverlapView(View v) {

        if (v != null) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        v.setLayoutParams(params);
        mOverlapLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mOverlapLayout.addView(v);

    }

    /**
     * Shows a snackbar whose action opens the system app details screen for this package.
     * FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack, and any result comes back
     * with request code 103. The message may wrap to five lines, and the action's background is
     * made transparent.
     */
    protected void showSnackbarSettings(String message, int type) {
        Snackbar snackbar = Snackbar
                .make(mContext.getCoordinatorLayout(),
                        message, type);
        snackbar.setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        startActivityForResult(i, 103);
                    }
                });
        TextView textView = (TextView) snackbar.getView()
                .findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        View sbView = snackbar.getView();
        sbView.findViewById(R.id.snackbar_action).setBackgroundColor(Color.TRANSPARENT);

        snackbar.show();
    }

    /**
     * Decodes the image at a content URI through the application's content resolver, and
     * try-with-resources closes the stream. Any exception returns null, and so does data that
     * BitmapFactory cannot decode.
     */
    public Bitmap getBitmap(Uri uri) {
        Bitmap mBitmap = null;
        try (InputStream stream = BrinoToApplication.getInstance().getContentResolver().
                    openInputStream(uri)) {
            mBitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBitmap;

    }

    protected void scrollToTop() {

    }

    public void setActionBar() {
    }

    public void setActionBar(LinearLayout llAcionBarLayOut) {

    }
    public Toolbar getTopToolbar(){
        return null;
    }
    public Toolbar getBottomToolbar(){
        return null;
    }
    public Toolbar getBottomToolbarSlider(){
        return null;
    }
    public Toolbar getBottomToolbarSlider2(){
        return null;
    }


    public void onBGImageSelected(Bitmap mResultBitmap, boolean b) {
    }

    public boolean showMedals() {
        return false;
    }



    public void notifyItemChanged(int index) {


    }

    public void notifyItemRemoved(int index) {


    }

    /**
     * Implemented by hosts that can push fragments; onAttach picks it up.
     */
    public interface FragmentNavigation {
        void pushFragment(Fragment fragment);
    }




    public void storagePermissionChanged(Events.StoragePermissionEvent storagePermissionEvent) {

    }

    public void bindImage(final ImageView imageView, final int drawableResourceId) {
        mContext.bindResourceImage(imageView, drawableResourceId);
    }
    public void onPurchaseChange() {

    }



    public View getDummyView() {
        return null;
    }
    public void onLoginChanged() {

    }

    public void initUiFirstTime() {

    }

    public void setDefaultPage(String defaultPage) {

    }
    public void resetBackgroundSliderColor() {
    }
}
