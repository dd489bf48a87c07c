/*
 * Defines the abstract base for layer views hosted by a BaseFragment inside a BaseActivity.
 * Subclasses must supply getPopulatedView and may override the many hooks, which here do nothing
 * or return fixed defaults such as false, null or true. The constructor chain ends in the
 * four-argument constructor, which casts the context to BaseActivity and caches the inflater, the
 * activity's task id, the BaseApplication instance and an executor for subclasses. Zoom state
 * lives in mZoom, changed by setIsZoom and toggleZoom and read by isZoomMode. Back handling
 * defaults to closing the fragment's second bottom slider.
 */
package com.brinoto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.BaseApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.opengl.video.VideoGPUImageView;

import java.util.concurrent.ExecutorService;

//Base View or Base Layer Class
public abstract class BaseView extends LinearLayout implements View.OnClickListener {
    protected BaseActivity mContext;
    protected BaseFragment mFragment;
    protected LayoutInflater mInflater;
    protected int taskId;
    protected BaseApplication mAppState;

    private AlertDialog alertDialog;
    protected boolean mZoom;
    protected View mViewReference;
    protected ExecutorService mExecutor;

    public BaseView(Context context, BaseFragment fragment) {
        this(context, fragment, null);
    }

    public BaseView(Context context, BaseFragment fragment, AttributeSet attr) {
        this(context, fragment, attr, 0);
    }

    public BaseView(Context context, BaseFragment fragment, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Throws ClassCastException unless the context passed in is a BaseActivity, so these views
        // cannot be built from an application context.
        mContext = (BaseActivity) context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(mContext);
        taskId = mContext.getTaskId();
        mAppState = BaseApplication.getInstance();
        // Stored for subclasses to submit background work; nothing in this class submits to it.
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();

    }


    /**
     * Builds and shows a one-button dialog with the given message; the dialog is kept in a field
     * so the button's listener can reach it and dismiss it.
     */
    protected void alert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(mContext.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    public void applyFilter() {
    }


    public boolean enableErase() {
        return false;
    }

    public TouchMode getDefaultTouchMode() {
        return null;
    }

    public View getOverlappingView() {
        return null;
    }

    /**
     * Abstract: every concrete layer must return its own view here.
     */
    abstract public View getPopulatedView();

    /**
     * Returns the same string resource for every layer unless a subclass overrides it.
     */
    public String getScreenName() {
        return mContext.getResources().getString(R.string.ga_ripple);
    }


    public TouchMode getTouchMode() {
        return null;
    }

    public void info() {

    }

    /**
     * Defaults to true, so a layer reports nothing unsaved unless a subclass tracks changes.
     */
    public boolean isSaved() {
        return true;
    }

    public boolean isZoomMode() {
        return mZoom;
    }

    public boolean toggleMuteUnMute() {
        return false;
    }

    /**
     * Requires mFragment to be non-null. Returns true when it closes the fragment's visible second
     * bottom slider, telling the caller the back press is handled; false lets the caller continue
     * its own back handling.
     */
    public boolean onBackPressed() {
        if (mFragment.getBottomToolbarSlider2() != null &&
                mFragment.getBottomToolbarSlider2().getVisibility() == View.VISIBLE) {
            CustomAnim.hideSlider2(mFragment);
            return true;
        }
        return false;

    }

    @Override
    public void onClick(View v) {

    }

    public void onDestroy() {

    }

    public void onPause() {
    }


    public void performInappData(Uri uri) {

    }


    public void redo() {

    }

    public void reset() {

    }

    public void saveShare() {

    }

    public void setBitmap(Bitmap mIntentBitmap) {

    }

    public void setDefaultPage(String type) {
    }

    public void setGPUImageView(VideoGPUImageView filterImageView) {

    }

    public void setIsZoom(boolean zoom) {
        mZoom = zoom;

    }

    public boolean showHideLayer() {
        return false;
    }

    public boolean togglePan() {
        return false;
    }

    public boolean togglePlayPause() {
        return false;
    }

    /**
     * Flips the flag only; no view change happens here.
     */
    public void toggleZoom() {
        mZoom = !mZoom;

    }
    public void undo() {

    }

    /**
     * Invokes the listener right away on the caller's thread, so code waiting for a result
     * proceeds even for layers that do no processing; notRefresh is not used here.
     */
    public void updateResultBitmap(boolean notRefresh, Interfaces.iProcessingCompleteListener aListener) {
        if (aListener != null) {
            aListener.onProcessingCompleted();
        }
    }

    public void upload() {

    }

    public void notifyOnResume(boolean b) {
    }
}
