/*
 * Base fragment that keeps the host activity, the application singleton, resources and an
 * inflater, and offers hooks for subclasses to override. The activity reference is taken in
 * onCreate and again in onActivityCreated. Back presses go to the activity, and the hooks do
 * nothing or return a default until overridden.
 */
package com.brinoto.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brinoto.activities.AppBaseActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.util.Utils;

public abstract class AppBaseFragment extends Fragment {
    protected LayoutInflater mInflater;

    protected AppBaseActivity mContext;
    /**
     * Stays -1 until onCreate, then holds the fragment's hashCode.
     */
    protected int mFragmentTaskId = -1;
    protected BaseApplication mAppState;
    protected Resources mResources;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppBaseActivity or this cast throws.
        mContext = (AppBaseActivity) getActivity();
        mResources = mContext.getResources();
    }

    public void onBackPressed() {
        mContext.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentTaskId = hashCode();
        mContext = (AppBaseActivity) getActivity();
        mAppState = BaseApplication.getInstance();
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void pauseAnimation() {
        handleScreenPause();
    }

    /**
     * Hides the soft keyboard for v before handing the back press to the activity.
     */
    public void onBackPressed(View v) {
        Utils.hideSoftKeyboard(mContext, v);
        mContext.onBackPressed();
    }

    public String getScreenName() {
        return "Others";
    }

    /**
     * Returning false means the result was not handled here.
     */
    public boolean handleActivityResult(int requestCode, int result, Intent data) {
        return false;
    }

    public void handleScreenPause() {
    }

    public boolean isParent() {
        return false;
    }

    public void notifyOnResume(boolean refresh) {
    }

    public void refresh() {
    }

}
