package com.czp.motion.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivonor.eventbus.MessageManager;
import com.mivonor.utils.ManifestUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's answer: the WeChat app starts {applicationId}.wxapi.WXPayEntryActivity when a
 * payment ends. The result goes to the VIP page as the message "wechat_pay_success" with the
 * WeChat code (errorCode: 0 paid, -1 error, -2 cancelled) and errorStr; then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, ManifestUtils.readMetaData(this, "wechatappid"));
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle data = new Bundle();
            data.putInt("errorCode", resp.errCode);
            data.putString("errorStr", resp.errStr);
            MessageManager.getInstance().sendMessage("wechat_pay_success", data);
        }
        finish();
    }
}
