/*
 * Builds a full-screen export dialog where the user picks video or GIF output, a resolution, a GIF
 * quality level and a repetition count, then passes those choices to an OnVideoSavedListener once
 * storage permission is granted. The constructor reads the source bitmap size, inflates the layout
 * and wires listeners, and refreshViews configures the four LockedSeekBars; it runs again when a
 * purchase event arrives. For non-VIP users, each slider's final-value callback pulls the choice
 * back to a free level and shows an upgrade prompt. Export disables the button, records which
 * button was pressed and asks the activity for storage permission. The answer returns as a
 * StoragePermissionEvent on the event bus, which the dialog hears only between show and dismiss,
 * and it reads the selection fields at that moment.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.login.LoginManager;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.Events;
import com.brinoto.util.FontUtils;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.ResolutionConstants;
import com.brinoto.view.customviews.LockedSeekBar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks for both the cancel and export buttons in onClick; any click that is not cancel
 * is treated as an export request.
 */
public class ExportDialog extends Dialog implements View.OnClickListener {
    private static final String PAGE = "SaveSharePage";
    /**
     * Repetition slider bounds; the slider itself allows 0, but releasing the thumb there snaps it
     * back to 1.
     */
    private static final int MINIMUM_REPETITION = 0, MAXIMUM_REPETITION = 20,
            THRESHOLD_REPETITION_LOCKED = 3;
    private static int DEFAULT_REPETITION = 1;
    private Handler handler = new Handler();
    private long lastclickedTimestamp=0;
    private TextView tvDuration, tvExportType, tvResolution, btnExport, tvCustom;
    private RadioGroup radioGroupExportType, radioGroupResolution;
    private LockedSeekBar mRepetitionSeekBar,customResolutionSeekBar,gifLockedSeekBar;
    private LockedSeekBar mResolutionSeekBar;
    private BaseActivity mContext;
    private View cardViewGif, dummyBackground;
    /**
     * Number of times the default duration is repeated, within 0..20; getDuration treats 0 like a
     * single pass.
     */
    private int mRepetitionProgress = DEFAULT_REPETITION;
    /**
     * Pixel value on the custom slider for the longer edge, kept between minResolutionValue and
     * maxResolutionValue.
     */
    private int mResolutionProgress;
    /**
     * The first pair is the source bitmap size; the current pair is the output size offered for
     * export, rewritten by the custom slider and by the standard preset mapping at export time.
     */
    private int bitmapWidth, bitmapHeight, currentBitmapWidth, currentBitmapHeight;
    /**
     * Selection state: the checked export-type radio id (video by default), the GIF quality index
     * 0..2 from the GIF slider, and the checked resolution radio id (standard presets by default).
     */
    private int mSelectedRadioIndex = R.id.btnRadioVideo, mSelectedRadioGIFIndex = 0, mSelectedRadioResolutionIndex = R.id.radioStandard;
    /**
     * Id of the button that started the export, -1 until a click; compared with R.id.btnShare at
     * export time.
     */
    private int mSelectedAction = -1;
    /**
     * Index 0..5 of the chosen standard preset, -1 until the standard slider reports a value; an
     * unmatched value leaves the current size unchanged at export.
     */
    private int mPixelValue = -1;
    private OnVideoSavedListener onVideoSavedListener;
    /**
     * Custom slider range and free-tier cap, all measured on the longer edge (width when width >
     * height, otherwise height).
     */
    private int minResolutionValue, maxResolutionValue, lockedResolutionValue;
    private Bitmap mBitmap;
    private LinearLayout llLayout,llLayoutGif;
    /**
     * lockedPixel is the highest standard preset index free users may keep, which maps to 480p at
     * export.
     */
    private int mSpeed, lockedPixel =1;
    /**
     * Seconds per repetition; getDuration multiplies it by the repetition count.
     */
    private int minDefaultDuration =8;
    /**
     * The bitmap must be non-null because its size is read at once, and the context must be a
     * BaseActivity or the cast throws ClassCastException.
     */
    public ExportDialog(Context context, OnVideoSavedListener onVideoSavedListener
            , int speed, Bitmap bitmap) {
        super(context, android.R.style.Theme_DeviceDefault);
        mSpeed = speed;
        mContext = (BaseActivity) context;
        mBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        currentBitmapWidth = bitmapWidth;
        currentBitmapHeight = bitmapHeight;
        this.onVideoSavedListener = onVideoSavedListener;
        // Requesting no title has to happen before setContentView, and init needs the inflated
        // content for its findViewById lookups.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_export_popup);
        init();
    }

    private int getDefaultDuration() {
        return minDefaultDuration;
    }

    /**
     * Maps the GIF slider index to the quality passed to onGifExport: 0 gives 4, 1 gives 3, 2
     * gives 2; any other index also gives 4.
     */
    private int getGIFQuality() {
        if (mSelectedRadioGIFIndex == 1)
            return 3;
        if (mSelectedRadioGIFIndex == 2)
            return 2;
        return 4;
    }

    /**
     * Looks up the views and wires the radio groups; the export button listener is set later in
     * refreshViews, which init calls last.
     */
    private void init() {
        cardViewGif = findViewById(R.id.cardViewGif);
        tvDuration = findViewById(R.id.tvDuration);
        tvResolution = findViewById(R.id.tvResolution);
        tvExportType = findViewById(R.id.tvExportType);
        tvCustom = findViewById(R.id.tvCustom);
        btnExport = findViewById(R.id.btnExport);
        radioGroupExportType = findViewById(R.id.radioGroupExportType);
        radioGroupResolution = findViewById(R.id.radioGroupResolution);
        mRepetitionSeekBar = findViewById(R.id.repetitionSeekBar);
        mResolutionSeekBar = findViewById(R.id.resolutionSeekBar);
        customResolutionSeekBar = findViewById(R.id.customResolutionSeekBar);
        gifLockedSeekBar =  findViewById(R.id.gifLockedSeekBar);
        dummyBackground = findViewById(R.id.dummyBackground);
        radioGroupExportType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedRadioIndex = checkedId;
                updateViews();
            }
        });
        radioGroupResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedRadioResolutionIndex = checkedId;
                // 0 equals View.VISIBLE, the value updateViews passes in video mode, so a
                // resolution radio change always applies the standard/custom control swap.
                setResolutionUI(0);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(this);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvDuration, tvExportType, tvResolution
                , btnExport, tvCustom);
        refreshViews();
    }

    /**
     * Sets up the standard preset slider; its top index depends on the device's maximum supported
     * height: 5 from 2160, 4 from 1440, 3 from 1080, otherwise lockedPixel (1). For example, a
     * device reporting 1440 gets a 0..4 slider locked from 0.5 of its length.
     */
    private void initCustomResolutionSeekBar() {
        customResolutionSeekBar.setIsProUser(LoginManager.getInstance().isPro());
        int maximumvalue = lockedPixel;
        float lockedPercentage = 0;
        if (ResolutionConstants.getMaxSupportedHeight() >= 2160) {
            maximumvalue = 5;
            lockedPercentage = 0.4f;
        } else if (ResolutionConstants.getMaxSupportedHeight() >= 1440) {
            maximumvalue = 4;
            lockedPercentage = 0.5f;
        } else if (ResolutionConstants.getMaxSupportedHeight() >= 1080) {
            maximumvalue = 3;
            lockedPercentage = 0.66f;
        } else {
            lockedPercentage = 1;
        }

        // Clearing llLayout before adding a fresh DrawText lets refreshViews run again without
        // stacking label views; llLayout is also first assigned here, which setResolutionUI
        // depends on.
        DrawText drawText = new DrawText(mContext);
        drawText.setMax(maximumvalue);
        drawText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llLayout = findViewById(R.id.llLayout);
        llLayout.removeAllViews();
        llLayout.addView(drawText);
        // The thumb starts at lockedPixel, the highest free preset.
        customResolutionSeekBar.setMinValue(0).setMaxValue(maximumvalue).setMinStartValue(lockedPixel).setThresholdLockedPercentage(lockedPercentage)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(LockedSeekBar lockedSeekBar) {
                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number progress) {
                        mPixelValue = progress.intValue();

                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar lockedSeekBar) {

                    }
                }).setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number progress) {
                mPixelValue = progress.intValue();
                if (!LoginManager.getInstance().isVip()) {
                    // For non-VIP users, any index above lockedPixel, or a thumb in the lock zone,
                    // is reset to lockedPixel and the upgrade prompt is shown.
                    if (mPixelValue > lockedPixel || seekbar.isLockReached()) {
                        mPixelValue = lockedPixel;
                        onResolutionThresholdCrossed();
                    }
                }
                // Re-applying the start value moves the thumb to the possibly clamped index.
                customResolutionSeekBar.setMinStartValue(mPixelValue).apply();
            }
        })
                .apply();
    }

    /**
     * Sets up the three-position GIF quality slider (0..2), locked from its midpoint; free users
     * are limited to index 0.
     */
    private void initGifSlider() {
        gifLockedSeekBar.setIsProUser(LoginManager.getInstance().isPro());

        DrawText drawText = new DrawText(mContext);
        drawText.setGifArray(mContext);
        drawText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llLayoutGif = findViewById(R.id.llLayoutGif);
        llLayoutGif.removeAllViews();
        llLayoutGif.addView(drawText);

        gifLockedSeekBar.setMinValue(0).setMaxValue(2).setMinStartValue(0).setThresholdLockedPercentage(0.5f)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(LockedSeekBar lockedSeekBar) {

                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number progress) {
                        mSelectedRadioGIFIndex = progress.intValue();
                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar lockedSeekBar) {

                    }
                }).setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number progress) {
                mSelectedRadioGIFIndex = progress.intValue();
                if (!LoginManager.getInstance().isVip()) {
                    // Any index above 0 counts as locked here, so non-VIP users always end up at
                    // quality 4.
                    if (mSelectedRadioGIFIndex > 0 || seekbar.isLockReached()) {
                        mSelectedRadioGIFIndex = 0;
                        onGIFQualityThresholdCrossed();
                    }
                }
                gifLockedSeekBar.setMinStartValue(mSelectedRadioGIFIndex).apply();
            }
        })
                .apply();
    }
    /**
     * Upgrade prompt for GIF quality; its only button opens the VIP screen.
     */
    private void onGIFQualityThresholdCrossed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setTitle(mContext.getString(R.string.gif_better_quality));
        builder.setMessage(mContext.getString(R.string.go_premium_gif_quality_text));
        builder.setNegativeButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrinotoFragmentActivity.gotoVipFragment(mContext);
            }
        });
        builder.create().show();

    }
    /**
     * Derives the custom slider range while keeping the aspect ratio: a minimum scaled to 640x360
     * pixels of area, a maximum limited by the supported resolution and device size, and a free
     * cap at 1080x720 of area.
     */
    private void initResolutionSeekBar() {
        mResolutionSeekBar.setIsProUser(LoginManager.getInstance().isPro());

        // minimum base (640x360)
        float requestedReductionFactor = (float) (bitmapWidth * bitmapHeight) / 230400;
        // The area ratio is square-rooted to get a per-side scale factor, and a factor under 1 is
        // raised to 1 so small images are never enlarged. For 1920x1080: 2073600 / 230400 = 9,
        // sqrt 3, giving 640x360.
        requestedReductionFactor = (float) Math.sqrt(requestedReductionFactor);
        requestedReductionFactor = requestedReductionFactor > 1 ? requestedReductionFactor : 1;
        int resolutionWidth = (int) (bitmapWidth / requestedReductionFactor);
        int resolutionHeight = (int) (bitmapHeight / requestedReductionFactor);

        //max
        float maxResolution = (float) (bitmapWidth * bitmapHeight);
        // Same scaling against the supported-resolution area, giving the largest size before the
        // device limits below apply.
        maxResolution /= (ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH * ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT);
        maxResolution = (float) Math.sqrt(maxResolution);

        maxResolution = maxResolution > 1 ? maxResolution : 1;
        int maxResolutionWidth = (int) (bitmapWidth / maxResolution);
        int maxResolutionHeight = (int) (bitmapHeight / maxResolution);

        int requestedResolutionHeight = ResolutionConstants.getMaxSupportedHeight();
        int requestedResolutionWidth = ResolutionConstants.getMaxSupportedWidth();
       // get ratio first to determine whether height or width was actually crossed
        float ratio = (float) bitmapWidth / bitmapHeight;

        // Images wider than 16:9 are checked against the device's width limit, all others against
        // its height limit, and the other side follows the ratio; a 3000x1000 image capped at
        // width W gets height W / 3.
        if (ratio > (16f / 9)) {
            // newWidth is bigger , so check it
            if (maxResolutionWidth > requestedResolutionWidth) {
                // newWidth has crossed
                maxResolutionWidth = requestedResolutionWidth;
                maxResolutionHeight = (int) (maxResolutionWidth / ratio);
            }
        } else {
            if (maxResolutionHeight > requestedResolutionHeight) {
                maxResolutionWidth = (int) (requestedResolutionHeight * ratio);
                maxResolutionHeight = requestedResolutionHeight;
            }
        }

        //max locked (based on 1080x720)
        float lockedReductionFactor = (float) Math.sqrt(bitmapWidth * bitmapHeight / 777600f);
        // For 1920x1080: 2073600 / 777600 ≈ 2.667, sqrt ≈ 1.633, giving about 1175x661 as the free
        // cap.
        lockedReductionFactor = lockedReductionFactor > 1 ? lockedReductionFactor : 1;
        int lockedResolutionWidth = (int) (bitmapWidth / lockedReductionFactor);
        int lockedResolutionHeight = (int) (bitmapHeight / lockedReductionFactor);

        // Equal width and height use the height values.
        minResolutionValue = bitmapWidth > bitmapHeight ? resolutionWidth : resolutionHeight; // min
        maxResolutionValue = bitmapWidth > bitmapHeight ? maxResolutionWidth : maxResolutionHeight; // max
        lockedResolutionValue = bitmapWidth > bitmapHeight ? lockedResolutionWidth : lockedResolutionHeight; // max locked
        // The slider starts at the free cap, and the size label is filled in before the bar is
        // configured.
        mResolutionProgress = lockedResolutionValue;
        onResolutionProgressChanged(mResolutionProgress);
        // Fraction of the slider where the lock begins; for 1920x1080 it is (1175 - 640) / (max -
        // 640), and 0 when the range is empty.
        float lockedPercentage = (maxResolutionValue - minResolutionValue) > 0 ? ((float) (lockedResolutionValue - minResolutionValue) / (maxResolutionValue - minResolutionValue)) : 0;

        mResolutionSeekBar.setMinValue(minResolutionValue).setMaxValue(maxResolutionValue).setMinStartValue(mResolutionProgress).setThresholdLockedPercentage(lockedPercentage)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(LockedSeekBar lockedSeekBar) {
                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number progress) {
                        mResolutionProgress = progress.intValue();
                        onResolutionProgressChanged(mResolutionProgress);
                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar lockedSeekBar) {

                    }
                }).setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number progress) {

                mResolutionProgress = progress.intValue();

                if (!LoginManager.getInstance().isVip()) {
                    // Non-VIP users going past the free cap or into the lock zone are pulled back
                    // to lockedResolutionValue and shown the upgrade prompt.
                    if (mResolutionProgress > lockedResolutionValue || seekbar.isLockReached()) {
                        mResolutionProgress = lockedResolutionValue;
                        onResolutionThresholdCrossed();
                    }
                }
                mResolutionSeekBar.setMinStartValue(mResolutionProgress).apply();
                onResolutionProgressChanged(mResolutionProgress);
            }
        })
                .apply();

    }

    /**
     * Turns a longer-edge slider value into an output width and height by interpolating linearly
     * between the minimum and maximum sizes rebuilt from the aspect ratio. For 1920x1080 with min
     * 640, max 1920 and progress 1175: fraction 535 / 1280 ≈ 0.418, width ≈ 1175, height 360 + 720
     * × 0.418 ≈ 661.
     */
    private void onResolutionProgressChanged(float progress) {
        // An empty or negative range gives a fraction of 0, so the output stays at the minimum
        // size.
        int rangeValue = (maxResolutionValue - minResolutionValue) > 0 ? (maxResolutionValue - minResolutionValue) : 0;
        float resolutionPercentage = rangeValue > 0 ? (float) (progress - minResolutionValue) / rangeValue : 0;
        float diff = (float) bitmapWidth / bitmapHeight;
        int minHeightValue;
        int minWidthValue;
        int maxHeightValue;
        int maxWidthValue;
        if (bitmapWidth > bitmapHeight) {
            minWidthValue = minResolutionValue;
            minHeightValue = (int) (minWidthValue / diff);
            maxWidthValue = maxResolutionValue;
            maxHeightValue = (int) (maxWidthValue / diff);
        } else {
            minHeightValue = minResolutionValue;
            minWidthValue = (int) (minHeightValue * diff);
            maxHeightValue = maxResolutionValue;
            maxWidthValue = (int) (maxHeightValue * diff);
        }

        int currentMinResolutionValue = minWidthValue;
        int currentMaxResolutionValue = maxWidthValue;
        currentBitmapWidth = (int) (currentMinResolutionValue + (currentMaxResolutionValue - currentMinResolutionValue) * resolutionPercentage);

        currentMinResolutionValue = minHeightValue;
        currentMaxResolutionValue = maxHeightValue;
        currentBitmapHeight = (int) (  currentMinResolutionValue+ (currentMaxResolutionValue - currentMinResolutionValue) * resolutionPercentage);

        if (tvResolution != null) {
            tvResolution.setText("W " + currentBitmapWidth + "p    H " + currentBitmapHeight + "p");
        }
    }

    /**
     * Upgrade prompt for repetitions; its only button opens the VIP screen.
     */
    private void onRepetitionThresholdCrossed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setTitle(mContext.getString(R.string.want_more_repetitions));
        builder.setMessage(mContext.getString(R.string.go_premium_repeat_text));
        builder.setNegativeButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrinotoFragmentActivity.gotoVipFragment(mContext);
            }
        });
        builder.create().show();

    }

    /**
     * Upgrade prompt shared by both resolution sliders.
     */
    private void onResolutionThresholdCrossed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setTitle(mContext.getString(R.string.want_better_resolution));
        builder.setMessage(mContext.getString(R.string.go_premium_increase_resolution));
        builder.setNegativeButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrinotoFragmentActivity.gotoVipFragment(mContext);
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds every slider from the current pro/VIP state. The resolution bars must be set up
     * before updateViews, because setResolutionUI uses llLayout, which initCustomResolutionSeekBar
     * assigns.
     */
    private void refreshViews() {
        initResolutionSeekBar();
        initCustomResolutionSeekBar();
        initGifSlider();
        mRepetitionSeekBar.setIsProUser(LoginManager.getInstance().isPro());
        onRepetitionProgressChanged();
        // A locked fraction of 0.15 on the 0..20 range puts the lock at position 3.
        mRepetitionSeekBar.setMinValue(MINIMUM_REPETITION).setMaxValue(MAXIMUM_REPETITION).setMinStartValue(mRepetitionProgress).setThresholdLockedPercentage(0.15f)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(LockedSeekBar lockedSeekBar) {

                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number progress) {
                        mRepetitionProgress = progress.intValue();
                        onRepetitionProgressChanged();
                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar lockedSeekBar) {
                        // Releasing the thumb at 0 snaps it to 1, so an export always has at least
                        // one repetition.
                        if(mRepetitionProgress<1){
                            mRepetitionProgress = 1;
                            mRepetitionSeekBar.setMinStartValue(mRepetitionProgress).apply();
                            onRepetitionProgressChanged();

                        }
                    }
                })
                .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(LockedSeekBar seekbar, Number progress) {
                        mRepetitionProgress = progress.intValue();
                        if (!LoginManager.getInstance().isVip()) {
                            // Non-VIP users are limited to a single repetition; anything higher,
                            // or the lock zone, resets to 1 and shows the prompt.
                            if (mRepetitionProgress > 1 || seekbar.isLockReached()) {
                                mRepetitionProgress = 1;
                                onRepetitionThresholdCrossed();
                            }
                        }
                        mRepetitionSeekBar.setMinStartValue(mRepetitionProgress).apply();
                        onRepetitionProgressChanged();
                    }
                })
                .apply();
        // The export button listener is set here, so each refresh replaces it with the same
        // handler.
        btnExport.setOnClickListener(this);
        updateViews();
    }

    /**
     * Shows getDuration truncated to whole seconds, for example 3 repetitions as 24.
     */
    private void onRepetitionProgressChanged() {
        if (tvDuration != null) {
            tvDuration.setText(mContext.getString(R.string.string_duration) + ": " + (int) getDuration() + " 秒");
        }
    }

    /**
     * showDialog is a View visibility constant: at 0 (VISIBLE) it shows either the preset or the
     * custom resolution controls and the repetition controls; any other value leaves them alone
     * and only shows dummyBackground.
     */
    private void setResolutionUI(int showDialog) {
        if (showDialog == 0) {
            if (mSelectedRadioResolutionIndex == R.id.radioStandard) {
                llLayout.setVisibility(View.VISIBLE);
                customResolutionSeekBar.setVisibility(View.VISIBLE);
                mResolutionSeekBar.setVisibility(View.GONE);
                tvResolution.setVisibility(View.GONE);
            } else if (mSelectedRadioResolutionIndex == R.id.radioCustom) {
                llLayout.setVisibility(View.GONE);
                customResolutionSeekBar.setVisibility(View.GONE);
                mResolutionSeekBar.setVisibility(View.VISIBLE);
                tvResolution.setVisibility(View.VISIBLE);
            }
            // Repetition and duration controls appear in both resolution modes.
            tvCustom.setVisibility(View.VISIBLE);
            mRepetitionSeekBar.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);

        }
        dummyBackground.setVisibility(showDialog == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Video mode passes VISIBLE to setResolutionUI and hides the GIF card and warning overlay; GIF
     * mode passes GONE, which shows dummyBackground, and shows the card and overlay.
     */
    private void updateViews() {
        boolean isVideoSelected = mSelectedRadioIndex == R.id.btnRadioVideo;
        int showDialog = isVideoSelected ? View.VISIBLE : View.GONE;
        int isGifSelected = isVideoSelected ? View.GONE : View.VISIBLE;
        cardViewGif.setVisibility(isGifSelected);
        findViewById(R.id.overlay_gif_warning).setVisibility(isGifSelected);
        setResolutionUI(showDialog);
    }

    /**
     * Unregistering from the event bus pairs with the registration in show.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        BrinotoEventBus.getDefault().unregister(this);
    }

    /**
     * Re-enables the export button that onClick disabled.
     */
    public void enableExporting() {
        findViewById(R.id.btnExport).setEnabled(true);
    }

    /**
     * Repetitions times the default duration: 3 gives 24, and 0 falls back to a single 8.
     */
    public float getDuration() {
        int duration = getDefaultDuration();
        return mRepetitionProgress > 0 ? mRepetitionProgress * duration : duration;
    }

    /**
     * Cancel closes the dialog only when it is showing and the activity is alive. Any other view
     * disables itself against repeat taps, stores its id and asks for storage permission, and the
     * result returns through storagePermissionChanged.
     */
    public void onClick(View v) {
        // A zero width means no output size has been computed, so the full bitmap size is used.
        if(currentBitmapWidth ==0){
            currentBitmapWidth = bitmapWidth;
            currentBitmapHeight = bitmapHeight;
        }
        if (v.getId() == R.id.btnCancel) {
            if (isShowing()) {
                if(mContext.isAlive())
                    dismiss();
            }
            return;
        }
        v.setEnabled(false);
        mSelectedAction = v.getId();
        mContext.requestStoragePermission();
    }

    /**
     * Runs on the main thread because refreshViews touches views; rebuilding lets the sliders pick
     * up the new pro/VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent event) {
        refreshViews();
    }

    /**
     * Registering only after showing means permission and purchase events are handled only while
     * the dialog is visible.
     */
    @Override
    public void show() {
        super.show();
        BrinotoEventBus.getDefault().register(this);
    }

    /**
     * On a grant, sends the selections to the listener; on a denial, re-enables the export button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        if (event.isGranted()) {
            float ratio;
            ratio = (float) bitmapWidth / bitmapHeight;
            if (mSelectedRadioIndex == R.id.btnRadioVideo) {
                if (mSelectedAction == R.id.btnShare) {
                }
                // Standard presets map mPixelValue to a width for images wider than 16:9,
                // otherwise to a height. The current size is capped at the bitmap size, while the
                // reduced size stays at the uncapped preset.
                if (mSelectedRadioResolutionIndex == R.id.radioStandard) {
                    int reducedResolutionWidth;
                    int reducedResolutionHeight;
                    if (ratio > (16f / 9)) {
                        if(mPixelValue ==0){
                            currentBitmapWidth = 640; //360p
                        }else if(mPixelValue ==1){
                            currentBitmapWidth = 854;//480p
                        }else if(mPixelValue ==2){
                            currentBitmapWidth = 1280; //720p
                        }else if(mPixelValue ==3){
                            currentBitmapWidth = 1920;//1080p
                        }else if(mPixelValue ==4){
                            currentBitmapWidth = 2560;//1440p
                        }else if(mPixelValue ==5){
                            currentBitmapWidth = 3840;//2160p
                        }
                        reducedResolutionWidth = (int)(currentBitmapWidth);
                        reducedResolutionHeight = (int) (reducedResolutionWidth / ratio);

                        if(reducedResolutionWidth > bitmapWidth){
                            currentBitmapWidth = bitmapWidth;
                        }
                        currentBitmapHeight = (int) (currentBitmapWidth/ ratio);
                    } else {

                        // For a 1080x1920 bitmap (ratio 0.5625), index 3 gives 607x1080 for both
                        // sizes. Index 5 gives a reduced size of 1215x2160 but a current size
                        // capped to 1080x1920.
                        if(mPixelValue ==0){
                            currentBitmapHeight = 360; //360p
                        }else if(mPixelValue ==1){
                            currentBitmapHeight = 480;//480p
                        }else if(mPixelValue ==2){
                            currentBitmapHeight = 720; //720p
                        }else if(mPixelValue ==3){
                            currentBitmapHeight = 1080;//1080p
                        }else if(mPixelValue ==4){
                            currentBitmapHeight = 1440;//1440p
                        }else if(mPixelValue ==5){
                            currentBitmapHeight = 2160;//2160p
                        }
                        reducedResolutionHeight = (int) (currentBitmapHeight);
                        reducedResolutionWidth = (int) (reducedResolutionHeight * ratio);

                        if(reducedResolutionHeight > bitmapHeight){
                            currentBitmapHeight = bitmapHeight;
                        }
                        currentBitmapWidth = (int) (currentBitmapHeight * ratio);
                    }
                    // No view is passed for video; the listener gets the default duration and the
                    // repetition count.
                    onVideoSavedListener.onVideoExport(null, getDefaultDuration(), mRepetitionProgress, currentBitmapWidth, currentBitmapHeight, reducedResolutionWidth, reducedResolutionHeight);

                } else {
                    // Custom mode passes the slider-derived size as both the output and the
                    // reduced size.
                    onVideoSavedListener.onVideoExport(null, getDefaultDuration(), mRepetitionProgress, currentBitmapWidth, currentBitmapHeight, currentBitmapWidth, currentBitmapHeight);
                }

            } else {
                if (mSelectedAction == R.id.btnShare) {
                }
                // GIF export builds a fresh VideoGPUImageView with a plain GPUImageFilter, and
                // passes whether the share button started the export.
                VideoGPUImageView videoGPUImageView = new VideoGPUImageView(mContext);
                videoGPUImageView.setFilter(new GPUImageFilter());
                onVideoSavedListener.onGifExport(videoGPUImageView, getDefaultDuration(), getGIFQuality(), mSelectedAction == R.id.btnShare);
            }
        } else {
            findViewById(R.id.btnExport).setEnabled(true);
        }
    }

    /**
     * Only redraws the duration label when the flag is set; the duration value itself stays at
     * minDefaultDuration.
     */
    public void updateMinDefaultDuration(boolean newEffectApplied) {
       if (newEffectApplied) {
            //set ui
            onRepetitionProgressChanged();
        }
    }

    private void handleGoPremium() {
    }

    /**
     * Receives the final export choices; video export gets both the capped output size and the
     * requested preset size.
     */
    public interface OnVideoSavedListener {
        public void onGifExport(VideoGPUImageView videoGPUImageView, int duration, int quality, boolean isShare);

        public void onVideoExport(VideoGPUImageView videoGPUImageView, int duration, int repetitions, int width, int height, int reducedResolutionWidth, int reducedResolutionHeight);
    }
}
