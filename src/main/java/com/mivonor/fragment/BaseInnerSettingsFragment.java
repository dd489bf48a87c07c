/*
 * Renders a settings list in which every row gets the theme's item background and a click handler.
 * Most rows call an abstract hook. The rate row is the exception: it goes straight to
 * Utils.rateInMarket. After the rows are wired, all row labels and icon tints take the theme text
 * colour, and the divider views take the theme divider colour. The logout button and the
 * delete-account row are shown only if User.isLogin() is true when the view is built. Logging in
 * or out later does not change them until the view is created again.
 */
package com.mivonor.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivonor.R;
import com.mivonor.model.User;
import com.mivonor.utils.ThemeUtils;
import com.mivonor.utils.Utils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

/**
 * Settings list. This base wires each row to an abstract action and applies theme colours, and
 * subclasses implement the actions. Every action is package-private, so subclasses must be in
 * com.mivonor.fragment.
 */
public abstract class BaseInnerSettingsFragment extends Fragment {
    /**
     * Everything is read from ThemeUtils at creation time, so a theme change only shows after the
     * view is recreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every id looked up below must exist in this layout. A missing one makes findViewById
        // return null, and the following call throws.
        View view = inflater.inflate(R.layout.baselib_inner_fm_settings, container, false);

        FrameLayout contentView = view.findViewById(R.id.contentView);
        contentView.setBackgroundColor(ThemeUtils.getBackgroundColor());

        // Each row follows the same two steps: set the item background, then forward clicks to the
        // matching hook.
        LinearLayout llCleanImageCache = view.findViewById(R.id.llCleanImageCache);
        llCleanImageCache.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llCleanImageCache.setOnClickListener(v -> cleanImageCache());

        LinearLayout llUserAgreement = view.findViewById(R.id.llUserAgreement);
        llUserAgreement.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llUserAgreement.setOnClickListener(v -> gotoUserAgreement());

        LinearLayout llPrivacyAgreement = view.findViewById(R.id.llPrivacyAgreement);
        llPrivacyAgreement.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llPrivacyAgreement.setOnClickListener(v -> gotoPrivacyPolicy());

        LinearLayout llDeleteAccount = view.findViewById(R.id.llDeleteAccount);
        llDeleteAccount.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llDeleteAccount.setOnClickListener(v -> deleteAccount());

        LinearLayout llAbout = view.findViewById(R.id.llAbout);
        llAbout.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llAbout.setOnClickListener(v -> gotoAboutFragment());


        LinearLayout llShare = view.findViewById(R.id.llShare);
        llShare.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llShare.setOnClickListener(v -> share());

        LinearLayout llContract = view.findViewById(R.id.llContract);
        llContract.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        llContract.setOnClickListener(v -> contract());

        LinearLayout llRate = view.findViewById(R.id.llRate);
        llRate.setBackgroundColor(ThemeUtils.getSettingsItemBackground());
        // This row needs no hook. It casts the fragment's context to Activity, so the host must be
        // an Activity, or the click throws ClassCastException.
        llRate.setOnClickListener(v -> Utils.rateInMarket((Activity) getContext()));

        ((TextView) view.findViewById(R.id.tvShare)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvContract)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvCleanImageCache)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvUserAgreement)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvPrivacyAgreement)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvDeleteAccount)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvAbout)).setTextColor(ThemeUtils.getTextColor());
        ((TextView) view.findViewById(R.id.tvRate)).setTextColor(ThemeUtils.getTextColor());

        ((ImageView) view.findViewById(R.id.ivCleanImageCache)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivContract)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivUserAgreement)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivPrivacyAgreement)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivDeleteAccount)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivAbout)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivShare)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));
        ((ImageView) view.findViewById(R.id.ivRate)).setImageTintList(ColorStateList.valueOf(ThemeUtils.getTextColor()));

        // Four numbered separators between row groups, each set to the same divider colour.
        View viewDivider1 = view.findViewById(R.id.viewDivider1);
        View viewDivider2 = view.findViewById(R.id.viewDivider2);
        View viewDivider3 = view.findViewById(R.id.viewDivider3);
        View viewDivider4 = view.findViewById(R.id.viewDivider4);
        viewDivider1.setBackgroundColor(ThemeUtils.getSettingsDividerColor());
        viewDivider2.setBackgroundColor(ThemeUtils.getSettingsDividerColor());
        viewDivider3.setBackgroundColor(ThemeUtils.getSettingsDividerColor());
        viewDivider4.setBackgroundColor(ThemeUtils.getSettingsDividerColor());

        // Two further lines and the separator near the contract row also use the divider colour,
        // so every separator matches.
        View viewLine1 = view.findViewById(R.id.viewLine1);
        View viewLine2 = view.findViewById(R.id.viewLine2);
        View viewDividerContract = view.findViewById(R.id.viewDividerContract);

        viewLine1.setBackgroundColor(ThemeUtils.getSettingsDividerColor());
        viewLine2.setBackgroundColor(ThemeUtils.getSettingsDividerColor());
        viewDividerContract.setBackgroundColor(ThemeUtils.getSettingsDividerColor());


        // The logout button is wired whether or not it ends up visible. It only receives clicks
        // when the check below shows it.
        QMUIRoundButton btn = view.findViewById(R.id.logout);
        btn.setOnClickListener(v -> logout());

        // Both visibilities come from a single login check at creation. A logged-out user sees
        // neither logout nor account deletion.
        btn.setVisibility(User.isLogin() ? View.VISIBLE : View.GONE);
        llDeleteAccount.setVisibility(User.isLogin() ? View.VISIBLE : View.GONE);


        return view;
    }

    /**
     * Hooks run on the main thread from row clicks.
     */
    abstract void gotoUserAgreement();

    abstract void gotoPrivacyPolicy();

    abstract void cleanImageCache();

    abstract void gotoAboutFragment();

    abstract void share();

    abstract void contract();

    abstract void logout();

    /**
     * Reachable only when the user was logged in at view creation, because its row is hidden
     * otherwise.
     */
    abstract void deleteAccount();
}
