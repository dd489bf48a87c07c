/*
 * Backs the VIP screen: the outer fragment inflates its layout and the nested fragment fills in
 * the hooks its base class declares. These hooks start WeChat login for a logged-out user, show a
 * support dialog, open the payment agreement page, fill the four benefit grid cells and supply the
 * VIP terms text.
 */
package com.mivonor.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivonor.activity.LoginActivity;
import com.mivonor.model.User;
import com.czp.motion.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.fragments.BaseFragment;

public class VipFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_vip, container, false);
    }

    public static class InnerVipFragment extends BaseInnerVipFragment {

        @Override
        void onLoginButtonClick(View view) {
            // A click while already logged in does nothing, so login is never restarted for an
            // active session.
            if (!User.isLogin()) {
                LoginActivity.startLoginWithWeChat(getContext());
            }
        }

        @Override
        void onContactServiceClick(View view) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("联系客服")
                    .setMessage("如遇充值问题请及时联系客服\n客服QQ: 100000001\n周一至周五 8:00-18:00")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        @Override
        void gotoPayAgreementFragment() {
            BrinotoFragmentActivity.gotoPayAgreementFragment(getContext());
        }

        @Override
        void initVipAllRights() {
            // The grid title, description and icon fields belong to the base class and are set
            // here slot by slot, so the same index across the three groups describes one benefit.
            tvGridTitle1.setText("解锁全部功能");
            tvGridTitle2.setText("新功能抢先用");
            tvGridTitle3.setText("无广告");
            tvGridTitle4.setText("VIP标识");
            tvGridDesc1.setText("所有功能无限制使用");
            tvGridDesc2.setText("新功能第一时间试用");
            tvGridDesc3.setText("去除应用内所有广告");
            tvGridDesc4.setText("会员专属标识");
            // The icons come from the com.mivonor resource class, not the app's com.czp.motion
            // one.
            ivGridTitle1.setImageResource(com.mivonor.R.mipmap.ico_unlock_func);
            ivGridTitle2.setImageResource(com.mivonor.R.mipmap.icon_new_funnction);
            ivGridTitle3.setImageResource(com.mivonor.R.mipmap.icon_no_ad);
            ivGridTitle4.setImageResource(com.mivonor.R.mipmap.icon_vip_label);
        }

        @Override
        String getVipDesc() {
            // Unlike the payment agreement text, these clauses are separated by single newlines,
            // so they render without blank lines between them.
            return "1、会员VIP服务时长以自然天来计算，多次购买可累加。\n" +
                    "2、购买VIP服务成功后无法撤销，且不支持退款！\n" +
                    "3、若购买后长时间无法应或者异常情况，请联系客服处理（时间：周一-周五 8:00-18:00）。\n" +
                    "4、Live Photo软件享有对本产品及服务的最终解释权。";
        }
    }
}
