/*
 * Hosts the editing screen: on creation it looks up the top and bottom toolbars, the ad container
 * and a brush radius preview, then installs an EditFragment built from the launching intent's
 * extras. Fragments reach these views through the getters and drive the brush preview through the
 * show, hide, radius and circle-mode methods, each of which does nothing when the preview view is
 * absent from the layout. Back presses and purchase changes are forwarded to the current fragment
 * held in mFragment.
 */
package com.brinoto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.brinoto.R;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.fragments.EditFragment;
import com.brinoto.login.LoginManager;
import com.brinoto.view.BaseView;
import com.brinoto.view.BrushRadiusProgressView;

public class BrinotoActivity extends BaseActivity {

    private Toolbar mToolbar;
    private Toolbar mBottomToolbar;
    private Toolbar mBottomToolbarSlider;
    private Toolbar mBottomToolbarSlider2;
    private View dummyView;
    private BrushRadiusProgressView mBrushProgress = null;

    private LinearLayout mAdLayout;

    /**
     * Passes the launching intent's extras through unchanged as the fragment's arguments; without
     * an intent the EditFragment starts with no arguments.
     */
    private void handleIntent() {
        Fragment fragment = new EditFragment();
        Intent intent = getIntent();
        if (intent != null) {
            fragment.setArguments(intent.getExtras());
        }
        changeFragment(fragment, "", false);

    }

    public void enableCircleMode(boolean enable, int size) {
        if (mBrushProgress != null) {
            mBrushProgress.enableCircleMode(enable, size);
        }
    }

    public ViewGroup getAdView() {
        return mAdLayout;
    }

    public Toolbar getBottomToolbar() {
        return mBottomToolbar;
    }

    public Toolbar getBottomToolbarSlider() {
        return mBottomToolbarSlider;
    }
    public Toolbar getBottomToolbarSlider2() {
        return mBottomToolbarSlider2;
    }

    public View getDummyView() {
        return dummyView;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void hideBrushProgress() {
        if (mBrushProgress != null) {
            mBrushProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // When editing, the filter view returned by the EditFragment gets the first chance to
        // consume the back press; the fragment's own handler runs only if there is no such view or
        // the view returns false.
        if (mFragment instanceof EditFragment) {
            BaseView baseView = ((EditFragment) mFragment).getBaseFilterView();
            if (baseView == null || !baseView.onBackPressed()) {
                mFragment.onBackPressed();
            }
        } else {
            mFragment.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brinoto);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        mBottomToolbarSlider = (Toolbar) findViewById(R.id.bottomToolbarSlider);
        mBottomToolbarSlider2 = (Toolbar) findViewById(R.id.bottomToolbarSlider2);
        mAdLayout = (LinearLayout) findViewById(R.id.llAdView);
        mBrushProgress = (BrushRadiusProgressView) findViewById(R.id.brushProgress);
        mToolbar.setContentInsetsAbsolute(0, 0);
        mBottomToolbar.setContentInsetsAbsolute(0, 0);
        mBottomToolbarSlider.setContentInsetsAbsolute(0, 0);
        mBottomToolbarSlider2.setContentInsetsAbsolute(0, 0);
        dummyView = findViewById(R.id.dummyView);
        setSupportActionBar(mToolbar);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last, so the getters already return the looked-up views by the time the
        // EditFragment is installed.
        handleIntent();
    }

    @Override
    public void onPurchaseChange() {
        if (mFragment != null) {
            mFragment.onPurchaseChange();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ad views added earlier are removed as soon as the login state
        // reports ads disabled.
        if (!LoginManager.getInstance().isAdEnabled() && getAdView() != null) {
            getAdView().removeAllViews();

        }
    }

    public void setBrushProgressRadius(int progress) {
        if (mBrushProgress != null) {
            mBrushProgress.setRadius(progress);
            // Bringing the preview to the front keeps it drawn above its sibling views, and
            // invalidating forces a redraw with the new radius.
            mBrushProgress.bringToFront();
            mBrushProgress.invalidate();
        }
    }

    public void showBrushProgress() {
        if (mBrushProgress != null) {
            mBrushProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the purchase offer: the VIP page, where the membership is bought (needs a network).
     */
    public void showInAppDialog() {
        launchProPage();
    }
}
