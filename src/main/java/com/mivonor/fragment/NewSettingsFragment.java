/*
 * Supplies the settings screen: the outer fragment only inflates its layout, and the nested
 * fragment fills in the actions its base class declares for each settings entry. Those actions
 * either navigate (about page, privacy policy, user agreement, system share sheet) or open an
 * AlertDialog whose positive button does the work, so nothing destructive runs until the user
 * confirms. Both logout() and deleteAccount() end the session through User.logout() and then
 * finish the hosting activity.
 */
package com.mivonor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivonor.model.User;
import com.mivonor.utils.LocalUtils;
import com.mivonor.utils.ToastUtils;
import com.mivonor.utils.Utils;
import com.czp.motion.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.application.BaseApplication;
import com.brinoto.fragments.BaseFragment;

public class NewSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_new_settings, container, false);
    }

    /**
     * Each override is a hook that the base class invokes. Each one reads the context at call
     * time, so it must run while the fragment is attached, because requireContext() and
     * requireActivity() throw IllegalStateException otherwise.
     */
    public static class InnerSettingsFragment extends BaseInnerSettingsFragment {

        @Override
        void gotoAboutFragment() {
            BrinotoFragmentActivity.gotoAboutFragment(getContext());
        }

        @Override
        void gotoPrivacyPolicy() {
            // The title and page address are handed to LocalUtils, which decides how the page is
            // shown; the user agreement below follows the same pattern.
            LocalUtils.gotoPrivacyPolicy(getContext(), "隐私政策", "https://data.example/doc/privacy_policy.html");
        }

        @Override
        void gotoUserAgreement() {
            LocalUtils.gotoUserAgreement(getContext(), "用户协议", "http://data.example/common/user_policy.html");
        }

        @Override
        void cleanImageCache() {
            // Cancelling only dismisses the dialog; confirming clears the Volley and Glide caches
            // (memory and disk), then shows the success toast.
            new AlertDialog.Builder(requireContext())
                    .setTitle("提示")
                    .setMessage("确定要清除图片缓存吗")
                    .setPositiveButton("确定", (dialog, which) -> {
                        BaseApplication.getInstance().resetCache();
                        ToastUtils.showToast("清除图片缓存成功");
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        @Override
        void deleteAccount() {
            // Account deletion takes two confirmations: the warning dialog's positive button only
            // opens a second dialog, and only that dialog's positive button acts.
            new AlertDialog.Builder(requireContext())
                    .setTitle("提示")
                    .setMessage("1、账号注销不是退出登录，注销后不可恢复。\n\n2、当您选择注销账号时，您的私有数据包括会员权限等将清除，不可恢复。\n\n3、因您注销账号造成的会员权益及其他损失，由用户个人承担。")
                    .setPositiveButton("确定", (dialog, which) -> {
                        new AlertDialog.Builder(requireContext())
                                .setTitle("注销确认")
                                .setMessage("您确定要注销当前账号吗？")
                                .setPositiveButton("确定", (dialog1, which1) -> {
                                    // This runs the same local steps as logout(), clearing the
                                    // session and finishing the activity, but shows no toast. The
                                    // cast assumes the fragment is hosted by an Activity context;
                                    // any other context would throw ClassCastException.
                                    User.logout();
                                    ((Activity) getContext()).finish();
                                })
                                .setNegativeButton("我再想想", (dialog12, which12) -> {
                                    dialog12.dismiss();
                                })
                                .show();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        @Override
        void logout() {
            new AlertDialog.Builder(requireContext())
                    .setTitle("操作提示")
                    .setMessage("确定要退出登录吗？")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Logout runs before finish(), while this fragment's context is still
                        // usable; the cast to Activity has the same host requirement as in
                        // deleteAccount().
                        User.logout();
                        ToastUtils.showToast("已成功退出登录");
                        ((Activity) getContext()).finish();
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        @Override
        void share() {
            Utils.shareBySystem(requireActivity(), "推荐一款炫酷的静态图片变动态视频制作软件，内置各种预置流动效果，而且支持调节各个细节参数，快去应用市场搜索《Live Photo》下载吧~");
        }

        @Override
        void contract() {
            // This dialog only shows information: its single button just dismisses it, and unlike
            // the other dialogs it has no negative button.
            new AlertDialog.Builder(requireContext())
                    .setTitle("联系客服")
                    .setMessage("如遇问题请及时联系客服\n客服QQ: 100000001\n周一至周五 9:00-18:00")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }
}
