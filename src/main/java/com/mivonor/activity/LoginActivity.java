package com.mivonor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivonor.utils.ManifestUtils;
import com.mivonor.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sign-in with WeChat: asks the WeChat app for an OAuth code through the WeChat SDK, then closes.
 * WeChat answers to the app's wxapi.WXEntryActivity; this activity signs nobody in itself. Without
 * the WeChat app (or without the manifest's wechatappid) it shows a toast and closes.
 */
public class LoginActivity extends Activity {
    /** OAuth scope for the user's profile. */
    private static final String SCOPE = "snsapi_userinfo";

    /** Starts the WeChat sign-in. */
    public static void startLoginWithWeChat(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = ManifestUtils.readMetaData(this, "wechatappid");
        if (TextUtils.isEmpty(appId)) {
            ToastUtils.showToast("微信登录未配置");
            finish();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast("请先安装微信客户端");
            finish();
            return;
        }
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = Long.toHexString(System.nanoTime());
        if (!api.sendReq(req)) {
            ToastUtils.showToast("微信登录失败");
        }
        finish();
    }
}
