/*
 * Hosts an editor screen in which a picked image is drawn by a GPU view and a ripple filter view
 * runs the animation, speed, undo/redo, draft saving, sharing and upload. onCreateView reads the
 * arguments and binds the buttons. It then takes the bitmap already held in the application state
 * (handleBitmap) or loads one from a Uri (handleImage(Uri)). Both paths end in initEditMode, which
 * sets the drawer and action bar and calls handleImage(). For the ripple id, handleImage() builds
 * the RippleFilterView, wires the seek bar and two-way slider to it and fills the bottom toolbar.
 * The filter view, the shared current bitmap and mSpeed are the state the button handlers and
 * callbacks work on. Speeds above 4 are held back for pro users by finalValue and the speed
 * selector.
 */
package com.brinoto.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brinoto.R;
import com.brinoto.actionbar.ActionBarEdit;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.activities.VideoPlayerActivity;
import com.brinoto.anim.CustomAnim;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.colorpicker.TwoWaySlider;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.DeeplinkManager;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.video.VideoGPUImage;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.view.BaseView;
import com.brinoto.view.RippleFilterView;
import com.brinoto.view.SpeedView;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.sliderbox.DismissableSliderView;
import com.brinoto.view.sliderbox.GenericSliderBox;

public class EditFragment extends BaseFragment implements View.OnClickListener,VideoGPUImageView.OnPictureSavedListener {
    private Bitmap mBitmap;
    private Uri mImageUri = null;
    private boolean mImageEdited = false;
    private VideoGPUImageView mGPUImageView = null;
    /**
     * Filter id used by initEditMode; any value above -1 triggers edit mode after loading, and
     * only the ripple id builds a filter view.
     */
    private int mFilterId = R.id.drawer_ripple;
    /**
     * Layout inflated once in onCreateView; it must contain the gpuimage view, overlap frame and
     * the buttons looked up there.
     */
    private int mLayoutId = R.layout.fragment_home;
    private String mScreenName = null;
    private BaseView mBaseFilterView;
    private ActionBarEdit actionBarEdit;
    private ImageView mMuteButton;
    private ImageView mUndoButton;
    private ImageView mRedoButton;
    private ImageView mPlayButton;
    private ImageView mBtnReset;
    private ImageView mBtnPan;
    private View mMenuOptionContainer;
    /**
     * Current playback speed, starting at 4, the highest value a non-pro user may keep; finalValue
     * and the speed selector both compare against it.
     */
    private int mSpeed = 4;
    private LockedSeekBar seekBar;
    private TwoWaySlider twoWaySlider;
    private Post mPost;
    /**
     * Read from the "param" argument and handed to the RippleFilterView when it is created.
     */
    private boolean launchSavePage;
    private SpeedView speedView;
    private DismissableSliderView dismissableSliderView;

    /**
     * Only the Uri is stored, under the "IMAGE_URI" key that onCreateView reads back; a null Uri
     * gives an empty bundle, and onCreateView then finishes the activity unless a bitmap is
     * already held in app state.
     */
    public static Bundle getBundle(Uri uri, int id) {
        Bundle bundle = new Bundle();
        if (uri != null) {
            bundle.putParcelable("IMAGE_URI", uri);
        }
        return bundle;
    }

    /**
     * Shows an already decoded bitmap without reloading it; undo visibility follows isImageEdited,
     * and a null bitmap leaves everything except the scale type unchanged.
     */
    private void handleBitmap(Bitmap bitmap, boolean isImageEdited) {
        mGPUImageView.setScaleType(VideoGPUImage.ScaleType.CENTER_INSIDE);
        if (bitmap != null) {
            showHideUndo(isImageEdited);

            mAppState.setCurrentBitmap(bitmap);

            // Set up image
            mGPUImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
            mGPUImageView.setImage(mAppState.getCurrentBitmap());
            // A plain GPUImageFilter replaces any filter left from a previous image, so the new
            // bitmap is first drawn unfiltered.
            mGPUImageView.setFilter(new GPUImageFilter()); //Reset to default filter

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGPUImageView.getLayoutParams();
            // Pins the GPU view to the parent's bottom edge; the same rule is applied in the Uri
            // path so both entry points give the same layout.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mGPUImageView.setLayoutParams(params);
            getDummyView().setVisibility(View.VISIBLE);

            getBottomToolbar().removeAllViews();
            getBottomToolbar().setVisibility(View.VISIBLE);

            if (mFilterId > -1) {
                // initEditMode is deferred by 100 ms on this thread's looper instead of being
                // called inline, so it runs after this method has finished its layout and toolbar
                // changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initEditMode(mFilterId);
                    }
                }, 100);
            }
        }
    }

    /**
     * Loads the image at the Uri asynchronously behind a loading dialog; the listener hides the
     * dialog whatever the result.
     */
    private void handleImage(final Uri selectedImage) {
        mContext.showDialog(true, mContext.getString(R.string.string_loading));

        mGPUImageView.setScaleType(VideoGPUImage.ScaleType.CENTER_INSIDE);
        // Clears the previous image and zoom before loading, so nothing stale shows while the new
        // one decodes.
        mGPUImageView.clearImage();

        if(mGPUImageView.getGPUImage() != null) {
            mGPUImageView.getGPUImage().resetZoomEffect();
            mGPUImageView.enableZoom(true);
        }

        mGPUImageView.setImage(selectedImage, new VideoGPUImage.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap loadedBitmap) {
                mContext.hideDialog();

                if (loadedBitmap != null) {
                    mImageEdited = false;

                    // Set up image
                    mAppState.setCurrentBitmap(loadedBitmap);
                    mAppState.setUri(selectedImage);
                    mAppState.resetImageStackCount();

                    mGPUImageView.setFilter(new GPUImageFilter());//Reset to default filter

                    mGPUImageView.setRatio((float) loadedBitmap.getWidth() / loadedBitmap.getHeight());

                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGPUImageView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    mGPUImageView.setLayoutParams(params);
                    getDummyView().setVisibility(View.VISIBLE);

                    getBottomToolbar().removeAllViews();
                    getBottomToolbar().setVisibility(View.VISIBLE);

                    // Unlike handleBitmap, edit mode starts right away here because the callback
                    // already runs after loading has finished.
                    if (mFilterId > -1) {
                        initEditMode(mFilterId);
                    }
                } else {
                    // A null bitmap means the Uri could not be decoded; the user gets a toast and
                    // the previous state is kept.
                    Toast.makeText(mContext, "Invalid image url", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the filter view for mFilterId on top of the shared current bitmap; a null or recycled
     * bitmap closes the activity instead.
     */
    private void handleImage() {
        Bitmap currentBitmap = mAppState.getCurrentBitmap();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            // Complete view and zoom are switched off and any old overlay and filter view are
            // dropped, so each call starts from a clean state.
            mGPUImageView.enableCompleteView(false);
            mGPUImageView.enableZoom(false);
            ((BrinoToApplication) mAppState).setGPUImageView(mGPUImageView);
            removeOverlapView();
            mBaseFilterView = null;

            if (currentBitmap != null) {
                // For any other filter id no filter view is created here, so only the lines after
                // this branch run for it.
                if (mFilterId == R.id.drawer_ripple) {
                    mGPUImageView.enableCompleteView(true);
                    mBaseFilterView = new RippleFilterView(mContext, this);
                    ((RippleFilterView) mBaseFilterView).setPost(mPost);
                    ((RippleFilterView) mBaseFilterView).launchSavePage(launchSavePage);

                    // The seek bar and two-way slider come from the fragment layout and are handed
                    // the filter view's listeners, so drags change the ripple directly.
                    seekBar = (LockedSeekBar) mView.findViewById(R.id.seekBar);
                    twoWaySlider = (TwoWaySlider) mView.findViewById(R.id.twoWaySlider);
                    seekBar.setOnSeekbarChangeListener(((RippleFilterView) mBaseFilterView).getSeekBarChangeListener());
                    seekBar.setOnSeekbarFinalValueListener(((RippleFilterView) mBaseFilterView).getFinalSeekBarChangeListener());
                    twoWaySlider.notifyWhileDragging(true);
                    twoWaySlider.setOnProgressUpdateListener(((RippleFilterView) mBaseFilterView).getProgressUpdateListener());

                    // Starts with the single seek bar at progress 30; passing false for faceCut
                    // hides the two-way slider.
                    showHideSeekBar(true, 30, false);
                    showHidePlay(true);

                    mBaseFilterView.setGPUImageView(mGPUImageView);
                    mBaseFilterView.setBitmap(currentBitmap);

                    // The filter view's overlapping view is added 150 ms later, after the filter
                    // view has received its GPU view and bitmap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setOverlapView(mBaseFilterView.getOverlappingView());
                        }
                    }, 150);
                    initOptions();
                    return;
                }

                initOptions();
                mGPUImageView.refreshLayout();
                if (mBaseFilterView != null) {
                    mBaseFilterView.setDefaultPage(DeeplinkManager.getInstance().getPageParams());
                }
            } else {
                Toast.makeText(mContext, "Invalid image url", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        mContext.finish();
    }

    /**
     * Swaps the activity toolbar's content for the given layout and keeps a reference in
     * mActionBarLayout.
     */
    @Override
    public void setActionBar(LinearLayout actionBarLayout) {
        ((BrinotoActivity) mContext).getToolbar().removeAllViews();
        ((BrinotoActivity) mContext).getToolbar().addView(actionBarLayout);
        ((BrinotoActivity) mContext).getToolbar().setVisibility(View.VISIBLE);

        mActionBarLayout = actionBarLayout;
    }

    /**
     * Fills the bottom toolbar with the filter view's option panel on the default color; without a
     * filter view nothing changes.
     */
    private void initOptions() {
        if (mBaseFilterView != null) {
            ((BrinotoActivity) mContext).getBottomToolbar().removeAllViews();
            ((BrinotoActivity) mContext).getBottomToolbar().setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
            View view = mBaseFilterView.getPopulatedView();
            ((BrinotoActivity) mContext).getBottomToolbar().addView(view);
            ((BrinotoActivity) mContext).getBottomToolbar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops only a ripple animation and puts the play icon back; other filter views are left
     * running.
     */
    private void stopRippleAnimation() {
        if (mBaseFilterView != null && mBaseFilterView instanceof RippleFilterView) {
            ((RippleFilterView) mBaseFilterView).handleStopAnimationUi();
            if (mPlayButton != null) {
                mPlayButton.setImageResource(R.drawable.ic_play_24px);
            }
        }
    }

    /**
     * When the filter view reports saved work, the activity closes at once. Otherwise a dialog
     * offers to save a draft (ripple only), to discard, or to stay. Both the draft and discard
     * choices then close the screen on back press or reopen the image picker. mBaseFilterView must
     * be set before this is called.
     */
    public void askToSaveEdits(final boolean isBackPress) {
        if (mBaseFilterView.isSaved()) {
            mContext.finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setMessage(mContext.getString(R.string.unsaved_changes_cutout_warning));

        if (mBaseFilterView instanceof RippleFilterView) {
            builder.setNeutralButton(mContext.getString(R.string.save_draft), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mContext.showDialog(true);
                    ((RippleFilterView) mBaseFilterView).saveDraft(new Interfaces.iProcessingCompleteListener() {
                        @Override
                        public void onProcessingCompleted() {
                            mContext.hideDialog();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.draft_saved), Toast.LENGTH_SHORT).show();
                            if (isBackPress) {
                                mContext.finish();
                            } else {
                                mContext.dispatchImageSelectionIntent();
                            }
                        }
                    });
                }
            });
        }

        // The negative button, labelled "okay", discards the edits; the positive one, labelled
        // "cancel", only closes the dialog.
        builder.setNegativeButton(mContext.getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isBackPress) {
                    mContext.finish();
                } else {
                    mContext.dispatchImageSelectionIntent();
                }
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * actionBarEdit exists only after setActionBar() has run through initEditMode, so this must
     * not be called earlier.
     */
    public void enableShareAndUpload(boolean isEnabled) {
        actionBarEdit.enableShareAndUpload(isEnabled);
    }

    /**
     * Handles the released speed bar. For a non-pro user, any speed above 4, or pushing against
     * the bar's lock, sends the bar back to 4, sets mSpeed to 4, shows the premium dialog and
     * returns. For example, a non-pro release at 6 leaves mSpeed at 4, while a pro release at 6
     * moves mSpeed from 4 to 6 and restarts the ripple.
     */
    public void finalValue(LockedSeekBar seekbar, Number value) {
        int speed = value.intValue();

        if (!LoginManager.getInstance().isPro()) {
            seekbar.setMinStartValue(speed).apply();

            // Speeds above 4 are limited to pro users
            // The bar itself stops a non-pro user at its lock; pushing against it asks for more.
            if (speed > 4 || seekbar.isLockReached()) {
                // This early exit skips the frame reset below, so the animation keeps running
                // without a restart.
                mSpeed = 4;
                seekbar.setMinStartValue(4).apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
                builder.setTitle(getString(R.string.want_faster_video_speed));
                builder.setMessage(getString(R.string.go_premium_speed_text));
                builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton(mContext.getString(R.string.string_info), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        // Launches the video player with param 4, the same extra used by the speed
                        // selector's info button.
                        intent.putExtra("param", 4);
                        mContext.startActivity(intent);
                    }
                });
                builder.create().show();
                return;
            }
        } else {
            seekbar.setMinStartValue(speed).apply();
        }

        // The ripple is restarted only when the value really changed, so releasing at the current
        // speed does nothing.
        if (mSpeed != speed) {
            mSpeed = speed;

            if (mBaseFilterView instanceof RippleFilterView) {
                ((RippleFilterView) mBaseFilterView).initFrameCount();
                ((RippleFilterView) mBaseFilterView).pauseAndPlay();
            }
        }
    }

    /**
     * This getter and the toolbar getters below cast mContext to BrinotoActivity, so the fragment
     * must be hosted by that activity.
     */
    @Override
    public Toolbar getBottomToolbar() {
        return ((BrinotoActivity) mContext).getBottomToolbar();
    }

    @Override
    public Toolbar getBottomToolbarSlider() {
        return ((BrinotoActivity) mContext).getBottomToolbarSlider();
    }

    @Override
    public Toolbar getBottomToolbarSlider2() {
        return ((BrinotoActivity) mContext).getBottomToolbarSlider2();
    }

    @Override
    public View getDummyView() {
        return ((BrinotoActivity) mContext).getDummyView();
    }

    public int getFilterId() {
        return mFilterId;
    }

    @Override
    public String getScreenName() {
        return mScreenName;
    }

    public int getSpeed() {
        return mSpeed;
    }

    @Override
    public Toolbar getTopToolbar() {
        return ((BrinotoActivity) mContext).getToolbar();
    }

    /**
     * Undoes zoom and dimming and passes the back press to the filter view before dropping it; the
     * order matters because onBackPressed needs the filter view still set.
     */
    public void handleCancel() {
        mGPUImageView.getGPUImage().resetZoomEffect();
        mGPUImageView.enableZoom(true);
        mGPUImageView.setAlpha(1.0f);
        onBackPressed();
        mBaseFilterView = null;
    }

    public void handleImageSelectionIntent() {
        mContext.dispatchImageSelectionIntent();
    }

    /**
     * Hands deep-link data to the current filter view and is ignored while none exists.
     */
    public void handleInAppActions(Uri uri) {
        if (mBaseFilterView != null) {
            mBaseFilterView.performInappData(uri);
        }
    }

    @Override
    public void handleScreenPause() {
        stopRippleAnimation();
    }

    @Override
    public void notifyOnResume(boolean isResumed) {
        super.notifyOnResume(isResumed);

        if (mBaseFilterView != null) {
            mBaseFilterView.notifyOnResume(isResumed);
        }
    }

    /**
     * A background image chosen elsewhere goes through the same setup as a bitmap found in
     * onCreateView.
     */
    @Override
    public void onBGImageSelected(Bitmap bitmap, boolean isImageEdited) {
        handleBitmap(bitmap, isImageEdited);
    }

    @Override
    public void onBackPressed() {
        // mBaseFilterView is used without a null check here, so callers need a filter view in
        // place.
        mBaseFilterView.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mBaseFilterView != null) {
            mBaseFilterView.onDestroy();
        }
    }

    /**
     * A newly picked image clears undo/redo, stores false under PREFF_EDIT_STATUS and reloads
     * through the Uri path.
     */
    @Override
    public void onImageLoaded(Uri imageUri) {
        mImageUri = imageUri;
        hideUndoCompareButtons();
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_EDIT_STATUS", false);
        handleImage(mImageUri);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBaseFilterView != null) {
            mBaseFilterView.onPause();
        }
    }

    @Override
    public void onPictureSaveStarted() {
        mContext.showBrinotoProgress(false, true, mContext.getString(R.string.string_saving));
    }

    @Override
    public void onPictureSaved(Uri uri) {
        // Posted to the main looper so the progress, snackbar and rate popup calls run on the UI
        // thread whatever thread reports the save.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mContext.hideBrinotoProgress();
                if (mContext instanceof BaseActivity) {
                    mContext.showMessageSnackbar(mContext.getResources().getString(R.string.image_saved));
                }
                mContext.checkAndShowRatePopup();
            }
        });
    }

    @Override
    public void onPurchaseChange() {
        super.onPurchaseChange();

        // With ads enabled, an empty ad container gets a premium banner that opens the in-app
        // purchase dialog; otherwise the container is emptied. Both branches then forward a resume
        // to the filter view.
        if (LoginManager.getInstance().isAdEnabled()) {
            notifyOnResume(true);
            if (((BrinotoActivity) mContext).getAdView().getChildCount() == 0) {
                ((BrinotoActivity) mContext).getAdView().removeAllViews();

                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_premium, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrinotoActivity activity = (BrinotoActivity) mContext;
                        activity.showInAppDialog();
                    }
                });

                TextView textView = (TextView) view.findViewById(R.id.text);
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{textView});

                ((BrinotoActivity) mContext).getAdView().addView(view);
            }
        } else {
            ((BrinotoActivity) mContext).getAdView().removeAllViews();
            notifyOnResume(true);
        }
    }

    @Override
    public void resetBackgroundSliderColor() {
        if (getBottomToolbarSlider() != null) {
            getBottomToolbarSlider().setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }
        if (getBottomToolbarSlider2() != null) {
            getBottomToolbarSlider2().setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }
    }

    public void showHidePlay(boolean isSHow) {
        // Uses INVISIBLE, not GONE, so the play button keeps its layout space, unlike the other
        // buttons below.
        mPlayButton.setVisibility(isSHow ? View.VISIBLE : View.INVISIBLE);
    }

    public void showHideMuteUnMute(boolean isshow) {
        if (isshow) {
            mMuteButton.setVisibility(View.VISIBLE);
        } else {
            mMuteButton.setVisibility(View.GONE);
        }
    }

    public void showHideUndo(boolean isShow) {
        if (isShow) {
            mUndoButton.setVisibility(View.VISIBLE);
        } else {
            mUndoButton.setVisibility(View.GONE);
        }
    }

    public void showHideRedo(boolean isShow) {
        if (isShow) {
            mRedoButton.setVisibility(View.VISIBLE);
        } else {
            mRedoButton.setVisibility(View.GONE);
        }
    }

    public void showHideReset(boolean isShow) {
        if (mBtnReset != null) {
            mBtnReset.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showHidePan(boolean isShow) {
        if (mBtnPan != null) {
            mBtnPan.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The action bar is created only once, so later calls with another mode keep the first one.
     * The filter view is built only when the application already holds a current bitmap.
     */
    public void initEditMode(int mode) {
        mFilterId = mode;

        mContext.setDrawerMode(mFilterId);
        setActionBar();

        if (BrinoToApplication.getInstance().getCurrentBitmap() != null) {
            handleImage();
        }
    }

    public void showTutorial() {
        // Opens the tutorial video player after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                mContext.startActivity(intent);
            }
        }, 500);
    }

    public void hideUndoCompareButtons() {
        showHideUndo(false);
        showHideRedo(false);
    }

    /**
     * Only stores the speed; use setmSpeed to also restart the ripple at the new speed.
     */
    public void setSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
    }

    /**
     * Stores the speed and, for a ripple view, resets its frame count and restarts playback so the
     * change shows at once.
     */
    public void setmSpeed(int mSpeed) {
        this.mSpeed = mSpeed;

        if (mBaseFilterView instanceof RippleFilterView) {
            ((RippleFilterView) mBaseFilterView).initFrameCount();
            ((RippleFilterView) mBaseFilterView).pauseAndPlay();
        }
    }

    public void hideSeekBar() {
        if (seekBar != null) {
            seekBar.setVisibility(View.GONE);
        }
    }

    public void hideTwoWaySlider() {
        if (twoWaySlider != null) {
            twoWaySlider.setVisibility(View.GONE);
        }
    }

    /**
     * faceCut picks between the two-way slider and the locked seek bar: showing one hides the
     * other. When the chosen widget is not yet bound, before ripple setup, nothing happens.
     */
    public void showHideSeekBar(boolean isShow, int progress, boolean faceCut) {
        if (faceCut) {
            if (twoWaySlider != null) {
                if (isShow) {
                    twoWaySlider.setProgress(progress);
                    twoWaySlider.setVisibility(View.VISIBLE);
                    hideSeekBar();
                } else {
                    hideTwoWaySlider();
                }
            }
        } else {
            if (seekBar != null) {
                if (isShow) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setMinStartValue(progress).apply();
                    hideTwoWaySlider();
                } else {
                    hideSeekBar();
                }
            }
        }
    }

    /**
     * Resets by moving the thumb to the bar's maximum value.
     */
    public void resetSeekBar() {
        if (seekBar != null) {
            seekBar.setMinStartValue(seekBar.getMaxValue()).apply();
        }
    }

    public void resetTwoWaySlider() {
        if (twoWaySlider != null) {
            twoWaySlider.setProgress(0.0);
        }
    }

    public void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setMinStartValue(progress).apply();
        }
    }

    public void setSeekBarMax(int max) {
        if (seekBar != null) {
            seekBar.setMaxValue(max).apply();
        }
    }

    public void enablePanButton(boolean isSelected) {
        if(mBtnPan != null) {
            mBtnPan.setImageResource(isSelected ? R.drawable.ic_ripple_transform_selected : R.drawable.ic_ripple_transform);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionBarEdit != null) {
            actionBarEdit.refreshView();
        }
    }

    /**
     * Always makes the redo button visible and only swaps its icon; the button stays clickable
     * when disabled. showUndoEnabled below works the same way.
     */
    public void showRedoEnabled(boolean isEnabled) {
        if (mRedoButton != null) {
            mRedoButton.setVisibility(View.VISIBLE);
            mRedoButton.setImageDrawable(ContextCompat.getDrawable(mContext, (isEnabled ? R.drawable.ic_redo_24px : R.drawable.ic_redo_24px_disabled)));
        }
    }

    public void showUndoEnabled(boolean isEnabled) {
        if (mUndoButton != null) {
            mUndoButton.setVisibility(View.VISIBLE);
            mUndoButton.setImageDrawable(ContextCompat.getDrawable(mContext, (isEnabled ? R.drawable.ic_undo_24px : R.drawable.ic_undo_24px_disabled)));
        }
    }

    @Override
    public void initUiFirstTime() {
    }

    /**
     * Builds a strength slider in the second slider bar. Dragging updates the activity's brush
     * preview radius, and the release value goes to the listener, if any, and hides the preview.
     * The slider is attached and animated in only when hideProgress is true; otherwise it is
     * configured but not shown.
     */
    public void showStrengthSelectionView(final Interfaces.OnStrengthListener listener, int progress, boolean hideProgress) {
        getBottomToolbarSlider2().removeAllViews();
        ((BrinotoActivity) mContext).setBrushProgressRadius(progress);

        GenericSliderBox slide = new GenericSliderBox(mContext, this);
        slide.setParametersForBrushSlider(mContext.getResources().getString(R.string.string_strength), progress, new LockedSeekBar.OnSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(LockedSeekBar seekbar) {
                ((BrinotoActivity) mContext).showBrushProgress();
            }

            @Override
            public void onStopTrackingTouch(LockedSeekBar seekbar) {
                ((BrinotoActivity) mContext).hideBrushProgress();
            }

            @Override
            public void valueChanged(LockedSeekBar seekbar, Number value) {
                int progress = value.intValue();
                ((BrinotoActivity) mContext).setBrushProgressRadius(progress);
            }
        }, new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number value) {
                int progress = value.intValue();

                if(listener != null) {
                    listener.onStrengthSlide(progress);
                }
                ((BrinotoActivity) mContext).hideBrushProgress();
            }
        }, new Interfaces.OnChangeListener() {
            @Override
            public void onCrossPressed() {
                // The cross closes the second slider bar; the tick has no action.
                CustomAnim.hideSlider2(EditFragment.this);
            }

            @Override
            public void onTickPressed() {}

        });

        if(hideProgress) {
            // The slider view is requested with 100 passed to getSliderForBrush.
            View view = slide.getSliderForBrush(100);

            if (view != null) {
                getBottomToolbarSlider2().removeAllViews();
                getBottomToolbarSlider2().addView(view);

                CustomAnim.showSlider2(this);
            }
        }
    }

    private void showTimerSelectorView() {
        // The speed view is created once and reused. Its listener restarts the ripple only when
        // the speed really changes, and offers an upgrade when the premium threshold is crossed.
        if(speedView == null) {
            speedView = new SpeedView(mContext, this);
            speedView.setOnSeekBarChangedListener(new SpeedView.OnSeekBarChangedListener() {
                @Override
                public void onProgressChanged(int progress) {

                    if (mSpeed != progress) {
                        mSpeed = progress;

                        if (mBaseFilterView instanceof RippleFilterView) {
                            ((RippleFilterView) mBaseFilterView).initFrameCount();
                            ((RippleFilterView) mBaseFilterView).pauseAndPlay();
                        }
                    }
                }

                @Override
                public void onProgressThresholdCrossed() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
                    builder.setTitle(getString(R.string.want_faster_video_speed));
                    builder.setMessage(getString(R.string.go_premium_speed_text));
                    builder.setPositiveButton(getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BrinotoActivity activity = (BrinotoActivity) mContext;
                            activity.showInAppDialog();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.setNeutralButton(mContext.getString(R.string.string_info), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                            intent.putExtra("param", 4);
                            mContext.startActivity(intent);
                        }
                    });
                    builder.create().show();
                }
            });
        }

        // A new dismissable container is built on each call, and its content comes from the shared
        // speed view at the current mSpeed.
        dismissableSliderView = new DismissableSliderView(mContext, this,
            new DismissableSliderView.IAddViewListener() {
                @Override
                public View getPopulatedView() {
                    return speedView.getPopulatedView(mSpeed);
                }

                @Override
                public void onDismiss() {

                }
            }, R.layout.view_dismissable_slider_height);

        View view = dismissableSliderView.getPopulatedView();
        if (view != null) {
            getBottomToolbarSlider().removeAllViews();
            getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(this);
        }
    }

    /**
     * Casts without a type check, so it assumes the current filter view is a RippleFilterView.
     */
    public boolean isSaveEnabled() {
        return ((RippleFilterView) mBaseFilterView).enableSave();
    }

    /**
     * Does nothing unless a ripple view allows saving; the animation is stopped before the draft
     * is written, and the dialog stays until the completion callback fires.
     */
    public void saveDraft() {
        if (mBaseFilterView != null && mBaseFilterView instanceof RippleFilterView) {
            if (!((RippleFilterView) mBaseFilterView).enableSave()) {
                return;
            }

            stopRippleAnimation();
            mContext.showDialog(true);

            ((RippleFilterView) mBaseFilterView).saveDraft(new Interfaces.iProcessingCompleteListener() {
                @Override
                public void onProcessingCompleted() {
                    mContext.hideDialog();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.draft_saved), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void share() {
        // Stores false under PREFF_EDIT_STATUS before saving and sharing; the animation is stopped
        // even when there is no filter view.
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_EDIT_STATUS", false);
        if (mBaseFilterView != null) {
            mBaseFilterView.saveShare();
        }
        stopRippleAnimation();
    }

    public void upload() {
        // Like onBackPressed, this needs a filter view in place.
        mBaseFilterView.upload();
        stopRippleAnimation();
    }

    public void slideUpDownMenuOptions(int top) {
        // The offset is negated, so a positive top moves the menu container up by that many dp.
        CustomAnim.translateY(mMenuOptionContainer, -Utils.dpToPx(top));
    }

    public void setPlayPauseUI(boolean isPlaying) {
        // Looks up btnPlay from the view again each time instead of using the cached mPlayButton
        // field.
        ImageView playButton = (ImageView) mView.findViewById(R.id.btnPlay);
        if (isPlaying) {
            playButton.setImageResource(R.drawable.ic_pause_24px);
        } else {
            playButton.setImageResource(R.drawable.ic_play_24px);
        }
    }

    /**
     * Every button except cancel checks for a filter view first, so taps before setup do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMute:
                if (mBaseFilterView != null) {
                    boolean muted = mBaseFilterView.toggleMuteUnMute();
                    // The icon is chosen from the mute state returned by the filter view, not from
                    // a field kept here.
                    mMuteButton.setImageResource(muted ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
                }
                break;

            case R.id.btnUndo:
                if (mBaseFilterView != null) {
                    mBaseFilterView.undo();
                }
                break;

            case R.id.btnRedo:
                if (mBaseFilterView != null) {
                    mBaseFilterView.redo();
                }
                break;

            case R.id.btnPan:
                if (mBaseFilterView != null) {
                    // The pan icon follows the selection state returned by togglePan.
                    enablePanButton(mBaseFilterView.togglePan());
                }
                break;

            case R.id.btnPlay:
                if (mBaseFilterView != null) {
                    boolean isPlaying = mBaseFilterView.togglePlayPause();
                    setPlayPauseUI(isPlaying);
                }
                break;

            case R.id.btnReset:
                if (mBaseFilterView != null) {
                    mBaseFilterView.reset();
                }
                break;

            case R.id.btnZoom:
                if (mBaseFilterView != null) {
                    mBaseFilterView.toggleZoom();
                }
                break;

            // Cancel clears the slider bar and restores the full view, zoom and the aspect ratio
            // of the shared bitmap. It also tells the filter view to drop its result, then runs
            // handleCancel and refreshes the layout. The filter view must still be set when the
            // update call runs, because handleCancel clears it.
            case R.id.btnCancel:
                getBottomToolbarSlider().removeAllViews();
                mGPUImageView.enableCompleteView(true);

                mGPUImageView.getGPUImage().resetZoomEffect();
                mGPUImageView.enableZoom(true);
                mGPUImageView.setRatio((float) BrinoToApplication.getInstance().getCurrentBitmap().getWidth() / BrinoToApplication.getInstance().getCurrentBitmap().getHeight());

                resetBackgroundSliderColor();
                mBaseFilterView.updateResultBitmap(false, null);
                handleCancel();
                mGPUImageView.refreshLayout();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept in mView; on later calls it is reused after detaching it from
        // its old parent, because Android rejects adding a view that already has one.
        if (mView == null) {
            // Arguments may carry the image Uri, an edited flag, a serialized Post and the
            // launch-save flag under "param".
            Bundle bundle = getArguments();
            if (bundle != null) {
                mImageUri = (Uri) bundle.getParcelable("IMAGE_URI");
                mImageEdited = bundle.getBoolean("IMAGE_EDITED", false);
                mPost = (Post) bundle.getSerializable("POST");
                launchSavePage = bundle.getBoolean("param", false);
            }

            mBitmap = mAppState.getCurrentBitmap();
            mView = inflater.inflate(mLayoutId, null);
            mGPUImageView = (VideoGPUImageView) mView.findViewById(R.id.gpuimage);
            mMenuOptionContainer = mView.findViewById(R.id.menuOptionContainer);
            mOverlapLayout = (LinearLayout) mView.findViewById(R.id.overlap_frame);
            mMuteButton = (ImageView) mView.findViewById(R.id.btnMute);
            mUndoButton = (ImageView) mView.findViewById(R.id.btnUndo);
            mRedoButton = (ImageView) mView.findViewById(R.id.btnRedo);
            mPlayButton = (ImageView) mView.findViewById(R.id.btnPlay);
            mBtnReset = (ImageView) mView.findViewById(R.id.btnReset);
            mBtnPan = (ImageView) mView.findViewById(R.id.btnPan);

            mMuteButton.setOnClickListener(this);
            mUndoButton.setOnClickListener(this);
            mRedoButton.setOnClickListener(this);
            mPlayButton.setOnClickListener(this);
            mBtnReset.setOnClickListener(this);

            // The pan button is null-checked because the layout may not contain it; the other
            // buttons are assumed present.
            if (mBtnPan != null) {
                mBtnPan.setOnClickListener(this);
            }

            // A bitmap already in app state wins over the Uri; with neither, the activity finishes
            // and the unfilled view is returned.
            if (mBitmap != null) {
                handleBitmap(mBitmap, mImageEdited);
            } else {
                if (mImageUri == null) {
                    mContext.finish();
                    return mView;
                }
                handleImage(mImageUri);
            }

            mScreenName = mContext.getResources().getString(R.string.ga_ripple);

        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void setActionBar() {
        // The edit action bar is built only once, with the filter id current at that time.
        if (actionBarEdit == null) {
            actionBarEdit = new ActionBarEdit(mContext, this, mFilterId);
            setActionBar(actionBarEdit);
        }
    }

    public void showActionBarBrush(final boolean showSlider) {
    }

    public BaseView getBaseFilterView() {
        return mBaseFilterView;
    }

    /**
     * Sets the bar to 1 to 100 with a lock percentage of 0, passing the pro flag, with the thumb
     * at the given progress.
     */
    public void setUpMotionProgressView(int progress){
        seekBar.setIsProUser(LoginManager.getInstance().isPro());
        seekBar.setMinValue(1)
                .setMaxValue(100)
                .setMinStartValue(progress)
                .setThresholdLockedPercentage(0.0f)
                .apply();
    }

    /**
     * Sets the bar to speeds 1 to 8 starting at mSpeed, with lock percentage 0.45 and the pro
     * flag; finalValue treats pushing against that lock as a request for faster speeds.
     */
    public void setUpSpeedView(){
        seekBar.setIsProUser(LoginManager.getInstance().isPro());
        seekBar.setMinValue(1)
                .setMaxValue(8)
                .setMinStartValue(mSpeed)
                .setThresholdLockedPercentage(0.45f)
                .apply();
    }
}
