/*
 * Shows the first-run privacy consent dialog, a non-cancelable AlertDialog whose text links to the
 * user agreement and privacy policy pages through LocalUtils. Its cancel button closes the
 * activity, and its continue button hands control to the caller's listener.
 */
package com.mivonor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivonor.R;

public class DialogUtils {

    /**
     * Needs a live Activity; continueListener may be null, in which case continue only dismisses
     * the dialog.
     */
    public static void showPrivacyAgreeDlg(Activity activity, View.OnClickListener continueListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.baselib_ll_agree_layout, null);
        dialogBuilder.setView(dialogView);
        // Back presses and outside touches cannot close it, so the only ways out are the two
        // buttons.
        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Applied after show(); the width is three quarters of the screen, so a 1080 px wide
        // display gives 810 px, while the height follows the content.
        alertDialog.getWindow().setLayout(screenWidth * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.baselib_drawable_round_edge);

        TextView contentTextView = alertDialog.findViewById(R.id.tvContent);
        // Each view lookup returns early when the layout lacks that id, leaving the rest of the
        // dialog without text or handlers.
        if (contentTextView == null) {
            return;
        }

        // LinkMovementMethod is what lets the ClickableSpans below receive taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setText(SpannableStringUtils.getBuilder("我们非常重视您的个人信息和隐私保护，在您使用之前请认真阅读：")
                .append("《用户协议》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LocalUtils.gotoUserAgreement(activity, "用户协议", ConstantUtils.USER_POLICY_URL);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link text in blue while keeping the default link styling set
                        // by the superclass, such as the underline.
                        ds.setColor(Color.parseColor("#2F96F1"));
                    }
                })
                .append("和").append("《隐私政策》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LocalUtils.gotoPrivacyPolicy(activity, "隐私政策", ConstantUtils.PRIVACY_POLICY_URL);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#2F96F1"));
                    }
                })
                .append("。在您使用本软件时，部分功能需要您自行开启以下权限：\n" +
                        "1、手机设备信息：手机设备信息记录用户装机量，匿名统计，便于优化产品体验。\n" +
                        "2、存储权限：用于存储用户配置，缓存网络、图片等数据，降低流量消耗。\n" +
                        "\n" +
                        "如您同意用户协议和隐私政策，请点击\"同意\"按钮并使用本软件。").create());

        TextView cancelTxtView = alertDialog.findViewById(R.id.tvCancel);
        if (cancelTxtView == null) {
            return;
        }
        // Declining dismisses the dialog and finishes the hosting activity.
        cancelTxtView.setOnClickListener(v -> {
            alertDialog.dismiss();
            activity.finish();
        });

        TextView continueTxtView = alertDialog.findViewById(R.id.tvContinue);
        if (continueTxtView == null) {
            return;
        }
        continueTxtView.setOnClickListener(v -> {
            alertDialog.dismiss();

            if (continueListener != null) {
                continueListener.onClick(v);
            }
        });
    }
}
