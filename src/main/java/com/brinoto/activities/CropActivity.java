/*
 * Lets the user crop the application's current bitmap: it shows a scaled copy in an image view,
 * lays a CropOverlayView over it, and fills the bottom toolbar with a radio group of aspect-ratio
 * presets. Choosing a preset sets the overlay's ratio, the overlay reports box size changes back
 * so the width and height label is refreshed, and the tick button crops the full-size original
 * kept in mOriginalBitmap. A successful crop is stored on the application and the activity
 * finishes with RESULT_OK; cancelling, a missing source bitmap or a crop error finishes it with
 * RESULT_CANCELED.
 */
package com.brinoto.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.brinoto.R;
import com.brinoto.actionbar.CropActionBar;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.BitmapUtils;
import com.brinoto.managers.FixedRectangleShapeManager;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.util.FontUtils;
import com.brinoto.view.CropOverlayView;

import java.util.concurrent.ExecutorService;

public class CropActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, FixedRectangleShapeManager.OnBoxSizeChangeListener {

    protected ExecutorService mExecutor;
    private BrinoToApplication mAppState;
    private Toolbar mToolbar;
    private Toolbar mBottomToolbar;
    private CropOverlayView mCropOverlayView;
    /**
     * Unscaled source bitmap; the overlay only sees a copy capped at the application's maximum
     * resolution, while the crop is applied to this one.
     */
    private Bitmap mOriginalBitmap;
    private ImageView imageView;
    private TextView tvDimension;
    private LinearLayout mOverlayView;
    private TextView mTvCropSize;

    static {
        // enables vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onPurchaseChange() {

    }

    private void createCropTools() {
        LayoutInflater layoutInflater_1
                = LayoutInflater.from(this);
        View popupView_1 = layoutInflater_1.inflate(R.layout.crop_filter_menu, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupView_1.setLayoutParams(lp);
        RadioGroup radioGroup = (RadioGroup) popupView_1.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        FontUtils.setFonts(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);
        // Clearing the toolbar first keeps repeated calls from stacking several preset menus.
        mBottomToolbar.removeAllViews();
        mBottomToolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.app_default));
        mBottomToolbar.addView(popupView_1);
        mBottomToolbar.setVisibility(View.VISIBLE);
    }

    private void getCropView(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        bitmap = BitmapUtils.getScaledBitmap(bitmap, BrinoToApplication.getInstance().getMaxResolution());
        mCropOverlayView = new CropOverlayView(this, null);
        mCropOverlayView.setOnBoxChangeListener(this);
        mCropOverlayView.setBitmap(bitmap);
        // The overlay starts at the bitmap's own ratio; after a 200 ms delay the same ratio is
        // applied again through the four-argument form, once the requested layout has had time to
        // run.
        mCropOverlayView.setRatio(mCropOverlayView.getBitmapRatio());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        mOverlayView.addView(mCropOverlayView, params);
        mCropOverlayView.requestLayout();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCropOverlayView.setRatio(mCropOverlayView.getBitmapRatio(), true, -1, -1);
                mCropOverlayView.invalidate();
            }
        }, 200);

    }

    private void handleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The bitmap is stored as the application's current bitmap, the image view gets a copy
            // scaled with a limit of 2073600, and the overlay is built from the unscaled bitmap.
            mAppState.setCurrentBitmap(bitmap);
            Bitmap scaledbitmap;
            scaledbitmap = BitmapUtils.getScaledBitmap(bitmap, 2073600);
            imageView.setImageBitmap(scaledbitmap);
            getCropView(bitmap);
            initOptions();
        }
    }

    private void initOptions() {
        createCropTools();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids not listed in the switch leave the ratio at 1.0 with free crop off.
        float Ratio = 1.0f;
        boolean isFreeCrop = false;
        switch (checkedId) {
            case R.id.crop4r3:
                // Casting the numerator before dividing keeps the result fractional: (float) 4 / 3
                // gives about 1.333, while 4 / 3 in integers would give 1; the same holds for
                // every preset below, such as 820 / 312 giving about 2.628.
                Ratio = (float) 4 / 3;
                break;
            case R.id.crop3r2:
                Ratio = (float) 3 / 2;
                break;
            case R.id.crop16r9:
                Ratio = (float) 16 / 9;
                break;
            case R.id.crop9r16:
                Ratio = (float) 9 / 16;
                break;
            case R.id.crop2r3:
                Ratio = (float) 2 / 3;
                break;
            case R.id.crop3r4:
                Ratio = (float) 3 / 4;
                break;
            case R.id.cropInstaStory:
                Ratio = (float) 9 / 16;
                break;
            case R.id.cropSnapChatStory:
                Ratio = (float) 9 / 16;
                break;
            case R.id.cropFbAd:
                Ratio = (float) 1200 / 628;
                break;
            case R.id.cropYoutube:
                Ratio = (float) 16 / 9;
                break;
            case R.id.cropBlogpost:
                Ratio = (float) 712 / 400;
                break;
            case R.id.cropPintrest:
                Ratio = (float) 2 / 3;
                break;
            case R.id.cropTwitter:
                Ratio = (float) 16 / 9;
                break;
            case R.id.cropFbCover:
                Ratio = (float) 820 / 312;
                break;
            case R.id.cropFree:
                // Free crop reuses the bitmap's own ratio and sets isFreeCrop; if the overlay does
                // not exist yet the ratio stays 1.0, and nothing is applied.
                if (mCropOverlayView != null) {
                    Ratio = mCropOverlayView.getBitmapRatio();
                }
                isFreeCrop = true;
                break;
        }
        if (mCropOverlayView != null) {
            mCropOverlayView.setRatio(Ratio, isFreeCrop, -1, -1);
            mCropOverlayView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (viewId == R.id.btnTick) {
            // Crops the unscaled original, passing the overlay's current width and height in view
            // pixels alongside it; the result arrives through the callback.
            mCropOverlayView.applyCrop(mOriginalBitmap, mCropOverlayView.getWidth(), mCropOverlayView.getHeight(), new Interfaces.OnBitmapRetrieved() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    // The alert's OK button also cancels and finishes the activity.
                    showOkayAlert(R.string.generic_error);
                }

                @Override
                public void onSuccessfulResponse(Bitmap bitmap) {
                    hideDialog();
                    if (bitmap != null) {
                        // The cropped bitmap travels through the application object, since
                        // setResult is given no intent.
                        BrinoToApplication.getInstance().setCroppedBitmap(bitmap);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        mExecutor = BrinotoThreadPool.getSingleThreadExecuter();
        mAppState = (BrinoToApplication) BaseApplication.getInstance();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        mBottomToolbar.setContentInsetsAbsolute(0, 0);
        imageView = findViewById(R.id.gpuimage);
        mOverlayView = (LinearLayout) findViewById(R.id.overlap_frame);
        mTvCropSize = findViewById(R.id.tvCropSize);
        CropActionBar slideToolBar = new CropActionBar(this, getString(R.string.string_transform_crop), this);
        mToolbar.addView(slideToolBar);
        setSupportActionBar(mToolbar);
        hideLeftDrawer();
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{mTvCropSize});
        // Reached only after the fields are set, since handleBitmap writes to mAppState and
        // createCropTools fills mBottomToolbar; with no current bitmap the activity finishes at
        // once with RESULT_CANCELED.
        Bitmap bitmap = mAppState.getCurrentBitmap();
        if (bitmap != null) {
            handleBitmap(bitmap);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }


    @Override
    public void onSizeChanged(int width, int height) {

        if (mTvCropSize != null) {
            mTvCropSize.setVisibility(View.VISIBLE);
            String strDimenWidth = width + "px";
            String strDimenHeight = height + "px";
            // Span offsets follow the fixed prefixes: "W  " is 3 characters and the gap "     H  "
            // is 8. For width 1080 and height 720, "1080px" is colored white over 3 to 9 and
            // "720px" over 17 to 22, leaving the W and H labels in the view's own color.
            String strChipCount = "W  " + strDimenWidth + "     H  " + strDimenHeight;
            SpannableString strSpanChipCount = new SpannableString(strChipCount);
            strSpanChipCount.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(this, android.R.color.white)), 3, 3 + strDimenWidth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strSpanChipCount.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(this, android.R.color.white)), 3 + strDimenWidth.length() + 8, 3 + strDimenWidth.length() + 8 + strDimenHeight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvCropSize.setText(strSpanChipCount);
        }
    }


    @Override
    public void showOkayAlert(int messageResourceId) {
        // Does nothing for the -1 id or when isAlive reports false; the dialog is not cancelable,
        // so leaving it goes through OK, which cancels and finishes the activity.
        if (messageResourceId == -1 || !isAlive()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(messageResourceId));
        builder.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
