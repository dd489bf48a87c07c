/*
 * Base for settings screens hosted by SettingsBaseActivity, which the lifecycle hooks reach by
 * casting mContext. onCreate prepares the inflater and app state, and onActivityCreated loads
 * resources before calling the subclass's initUiFirstTime. Every onResume clears the activity's ad
 * view and then calls the subclass's setActionBar, which can place its bar in the activity toolbar
 * through setActionBar(LinearLayout).
 */
package com.brinoto.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.brinoto.activities.SettingsBaseActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.view.CustomDialogView;

public abstract class SettingsBaseFragment extends BaseFragment {

	protected LayoutInflater mInflater;
	protected Resources mResources;
	private CustomDialogView mProgressDialog;
	protected View mView;
	/**
	 * Stays -1 until onCreate replaces it with this instance's hash code.
	 */
	protected int mFragmentTaskId = -1;
	protected LinearLayout mActionBarLayout = null;

	protected void changeFragment(SettingsBaseFragment baseFragment) {
		if (mContext != null) {
			mContext.changeFragment(baseFragment, "", false);
		}
	}

	@Override
	public Toolbar getTopToolbar() {
		return ((SettingsBaseActivity) mContext).getToolbar();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mResources = mContext.getResources();
		initUiFirstTime();
		
	}
	
	@Override
	public void onBackPressed() {
		mContext.onBackPressTaskCompleted();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentTaskId = this.hashCode();
		// Relies on mContext already being set when onCreate runs.
		mInflater = LayoutInflater.from(mContext);
		mAppState = BaseApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((SettingsBaseActivity) mContext).setCurrentFragment(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public abstract void initUiFirstTime();

	@Override
	public void onResume() {
		super.onResume();
		((SettingsBaseActivity) mContext).getAdView().removeAllViews();
		setActionBar();

	}
	
	@Override
	public abstract void setActionBar();

	@Override
	public void setActionBar(LinearLayout actionBar) {
		// Clearing the toolbar first leaves only this fragment's bar in it.
		getTopToolbar().removeAllViews();
		getTopToolbar().addView(actionBar);
		getTopToolbar().setVisibility(View.VISIBLE);
		mActionBarLayout = actionBar;
	}
}
