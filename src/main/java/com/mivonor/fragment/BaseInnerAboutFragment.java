package com.mivonor.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivonor.R;
import com.mivonor.utils.ThemeUtils;
import com.mivonor.utils.Utils;

public abstract class BaseInnerAboutFragment extends Fragment {

    /**
     * Holds the inflated root from the latest onCreateView. Each new view creation replaces it.
     */
    private View viewRoot;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.baselib_inner_fm_about, container, false);
        FrameLayout contentView = viewRoot.findViewById(R.id.contentView);
        contentView.setBackgroundColor(ThemeUtils.getBackgroundColor());

        ImageView ivLogo = viewRoot.findViewById(R.id.ivLogo);
        // The logo and app name come from the application's manifest entry, not from this layout.
        // The same base works unchanged for any app that embeds it.
        ivLogo.setImageResource(getContext().getApplicationInfo().icon);

        TextView tvAppName = viewRoot.findViewById(R.id.tvAppName);
        tvAppName.setText(getString(getContext().getApplicationInfo().labelRes));
        tvAppName.setTextColor(ThemeUtils.getTextColor());

        TextView tvVersion = viewRoot.findViewById(R.id.tvVersion);
        // Prefixes the version name, so a version name of 1.4.2 is shown as v1.4.2.
        tvVersion.setText("v" + Utils.getVersionName(getContext()));
        tvVersion.setTextColor(ThemeUtils.getTextColor());

        TextView tvCopyRight = viewRoot.findViewById(R.id.tvCopyRight);
        tvCopyRight.setText(getAppCopyRight());
        tvCopyRight.setTextColor(ThemeUtils.getTextColor());

        ((TextView)viewRoot.findViewById(R.id.tvAgreementTop)).setTextColor(ThemeUtils.getTextColor());
        ((TextView)viewRoot.findViewById(R.id.tvAgreementAnd)).setTextColor(ThemeUtils.getTextColor());


        TextView tvUserAgreement = viewRoot.findViewById(R.id.tvUserAgreement);
        // setFlags replaces the whole flag set rather than adding to it. Anti-aliasing is
        // therefore listed again next to underline.
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvUserAgreement.setTextColor(Color.parseColor("#ff1877f2"));
        // The link opens whatever page the subclass chooses. This base does no navigation of its
        // own.
        tvUserAgreement.setOnClickListener(v -> gotoUserAgreement());

        TextView tvPrivacyAgreement = viewRoot.findViewById(R.id.tvPrivacyAgreement);
        tvPrivacyAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvPrivacyAgreement.setTextColor(Color.parseColor("#ff1877f2"));
        tvPrivacyAgreement.setOnClickListener(v -> gotoPrivacyPolicy());



        return viewRoot;
    }


    /**
     * Called on the main thread from a click, while the fragment's view exists.
     */
    abstract void gotoPrivacyPolicy();

    abstract void gotoUserAgreement();

    abstract String getAppCopyRight();


}
