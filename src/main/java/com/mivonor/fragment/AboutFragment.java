package com.mivonor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivonor.utils.LocalUtils;
import com.czp.motion.R;
import com.brinoto.fragments.BaseFragment;

public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_about, container, false);
        return view;
    }

    /**
     * It sits in the same package as BaseInnerAboutFragment, so it can override that class's
     * package-private hooks.
     */
    public static class InnerAboutFragment extends BaseInnerAboutFragment {

        @Override
        void gotoPrivacyPolicy() {
            // LocalUtils receives the page title shown to the user and the address to load. The
            // user agreement below follows the same pattern.
            LocalUtils.gotoPrivacyPolicy(getContext(), "隐私政策", "https://docs.app-maker.example/doc/privacy_policy_live_photo_pic.html");

        }

        @Override
        void gotoUserAgreement() {
            LocalUtils.gotoUserAgreement(getContext(), "用户协议", "http://docs.app-maker.example/common/user_policy_cn.html");
        }

        @Override
        String getAppCopyRight() {
            return "©2022 Sample Studio All Rights reserved.";
        }
    }


}
