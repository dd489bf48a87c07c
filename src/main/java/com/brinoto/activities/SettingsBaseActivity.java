/*
 * Base for settings screens. Every layout is wrapped in activity_base with a toolbar and an ad
 * area. Fragments go into content_frame on the back stack, and screens slide in and out from the
 * bottom. Subclasses call setContentView before anything that needs the toolbar, the ad area or
 * content_frame.
 */
package com.brinoto.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;
import com.brinoto.fragments.SettingsBaseFragment;

public class SettingsBaseActivity extends BaseActivity {

    protected BaseApplication mAppContext;
    protected SettingsBaseFragment mFragment = null;
    protected LayoutInflater mInflater;
    protected Context mContext = null;
    /**
     * Set by subclasses when opened by a deeplink, so the first back closes the activity instead
     * of popping a fragment.
     */
    protected boolean isFromDeeplink = false;
    private LinearLayout mAdLayout;
    private ProgressDialog mProgressDialog;
    private Toolbar mToolbar;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void setToolbarProperties() {

        // The toolbar's title is hidden, so only views added to it show.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public void changeFragment(Fragment fragment, String addToBackStack, boolean clearStack) {
        // An empty tag becomes the class name. For example, SettingsFragment is tagged and pushed
        // as com.brinoto.fragments.SettingsFragment.
        if (TextUtils.isEmpty(addToBackStack)) {
            addToBackStack = fragment.getClass().getName();
        }
        if (clearStack) {
            // 1 pops inclusively, clearing the whole back stack
            getSupportFragmentManager().popBackStack(null, 1);
        }

        try {

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, addToBackStack);
            ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            ft.addToBackStack(addToBackStack);
            ft.commit();

        } catch (IllegalStateException e) {

        }
    }

    /**
     * Null until setContentView has run.
     */
    public ViewGroup getAdView() {
        return mAdLayout;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onBackPressTaskCompleted() {
        super.onBackPressed();
    }

    /**
     * The flag is ignored; the Up button ends up in the same back handling.
     */
    public void onBackPressed(boolean doDirectBackPress) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setActivityTransition();
        mAppContext = BaseApplication.getInstance();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed(true);
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        // Recorded before super so the name is in place for anything the base resume does.
        BrinoToApplication.getInstance().setLastClassName(getLocalClassName());
        super.onResume();
    }

    protected void setActivityTransition() {
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public void setContentView(int layoutResID) {

        // Every screen gets the shared base layout. The given layout is inflated into
        // content_frame, and -1 means nothing is inflated into it.
        super.setContentView(R.layout.activity_base);
        if (layoutResID != -1) {
            getLayoutInflater().inflate(layoutResID, (FrameLayout) findViewById(R.id.content_frame), true);
        }
        overridePendingTransition(0, 0);
        // Toolbar and ad area exist only after this, which is why getToolbar and getAdView return
        // null before it.
        setToolbarProperties();
        mAdLayout = (LinearLayout) findViewById(R.id.llAdView);
    }

    public void setCurrentFragment(SettingsBaseFragment f) {
        mFragment = f;
    }

    protected void setExitTransition() {
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before finishing, so a repeat call takes the normal path.
        if (isFromDeeplink) {
            isFromDeeplink = false;
            finish();
        } else {
            super.onBackPressed();
            // The reverse slide plays after the normal back handling.
            setExitTransition();
        }
    }

    @Override
    public void changeFragment(AppBaseFragment appBaseFragment) {
        // Uses the class-name tag and keeps the existing back stack.
        changeFragment(appBaseFragment, "", false);
    }

    @Override
    public void onPurchaseChange() {

    }
}
