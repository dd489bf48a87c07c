/*
 * Shows the payment agreement screen: the outer fragment inflates its layout and the nested
 * fragment supplies the agreement text that its base class asks for.
 */
package com.mivonor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.czp.motion.R;
import com.brinoto.fragments.BaseFragment;

public class PayAgreementFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_pay_agreement, container, false);
    }

    public static class InnerPayAgreementFragment extends BaseInnerPayAgreementFragment {
        @Override
        String getPayAgreementDesc() {
            return "1、VIP及付费服务是Live Photo在产品中设立的网络增值服务，用户通过日常活动或者通过本软件内付费开通VIP会员特权，会员享有VIP页面描述的所有增值服务。\n\n" +
                    "2、会员服务的所有权和运营权，以及Live Photo的会员制度和活动的最终解释权归Live Photo所有。\n\n" +
                    "3、VIP为虚拟商品，购买后无法撤销，不支持退款，请悉知。\n\n" +
                    "4、如果出现付费相关问题，可在VIP购买页联系客服QQ。";
        }
    }
}
