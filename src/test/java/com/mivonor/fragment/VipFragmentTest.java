/*
 * Runs the VIP purchase page against a local AppServer that is started before each test and
 * stopped after. The server holds users and records the orders the page creates. Helpers sign a
 * user in on both the server and the device, open the page and wait until its content is shown,
 * and poll the main looper for asynchronous results. They also feed WeChat pay responses through
 * WXPayEntryActivity in the same way the WeChat app's sender does. Pages opened through
 * openVipPage are kept so that @After can tear them down alongside the server.
 */
package com.mivonor.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinoto.activities.BrinotoFragmentActivity;
import com.czp.motion.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.mivonor.R;
import com.mivonor.activity.LoginActivity;
import com.mivonor.model.User;
import com.mivonor.utils.ThemeUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP page (Home's ivVip → ProPage): prices and orders from the app server, the pay SDKs' answers. */
@RunWith(RobolectricTestRunner.class)
public class VipFragmentTest {

    private AppServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // A new server instance is created for each test, so each test starts with only the users
        // and orders it adds.
        mServer = new AppServer().start(AppServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // The server stops first; then each opened page is taken down through pause, stop and
        // destroy, in the order the pages were opened.
        mServer.stop();
        for (ActivityController<?> opened : mOpened) {
            opened.pause().stop().destroy();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 seconds), idling the main looper each round
        // so that callbacks posted from background work get delivered. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The server knows the user and the app holds them as signed in, as after a WeChat sign-in. */
    private void signIn(String name) {
        // The server record and the saved user share id 42, so a later read of the user from the
        // server matches the device's user.
        mServer.addUser("42", name);
        User user = new User();
        user.id = "42";
        user.username = name;
        User.saveUser(user);
    }

    private BrinotoFragmentActivity openVipPage() throws Exception {
        Intent intent = new Intent(mApp, BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", com.czp.motion.R.id.ProPage);
        ActivityController<BrinotoFragmentActivity> controller = Robolectric.buildActivity(BrinotoFragmentActivity.class, intent).setup();
        mOpened.add(controller);
        BrinotoFragmentActivity page = controller.get();
        // The page is returned only after contentView is visible; the price and card assertions
        // depend on this wait.
        await(() -> page.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(BrinotoFragmentActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int cardColor(BrinotoFragmentActivity page, int id) {
        // Reads the default color of the round drawable behind a card. Selected and unselected
        // cards are told apart by comparing this color with ThemeUtils' two card colors.
        return ((QMUIRoundButtonDrawable) page.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private JsonObject onlyOrder() {
        // Fails unless exactly one order was recorded, so each purchase test must create a single
        // order.
        assertEquals(1, mServer.getOrders().size());
        return mServer.getOrders().values().iterator().next();
    }

    /** WeChat's pay answer as the WeChat app sends it, to the app's wxapi.WXPayEntryActivity. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // Writes the response fields into the bundle and adds the SDK's message token. The bundle
        // is then addressed to this package's wxapi.WXPayEntryActivity, as the sender does.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mApp.getPackageName();
        args.targetClassName = mApp.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(mApp, args));
        // Under Robolectric, send only records the start. The entry activity is then created from
        // that intent and must finish right away after handing the answer on.
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get().isFinishing());
    }

    /** The server's prices and its chosen card are shown; buying orders that card; Alipay answers unpaid here. */
    @Test
    public void buysTheServersChoiceAndStaysUnpaid() throws Exception {
        signIn("alice");
        BrinotoFragmentActivity page = openVipPage();
        assertEquals("¥18", text(page, R.id.tvMonthPrice));
        assertEquals("¥68", text(page, R.id.tvHalfYearPrice));
        assertEquals("¥98", text(page, R.id.tvYearPrice));
        assertEquals("¥168", text(page, R.id.tvForeverPrice));
        assertEquals("原价¥198", text(page, R.id.tvYear));
        // Before any tap, the year card is shown as selected and the forever card is not.
        assertEquals(ThemeUtils.getVipCardSelectedBackgroundColor(), cardColor(page, R.id.btnBuyYear));
        assertEquals(ThemeUtils.getVipCardNormalBackgroundColor(), cardColor(page, R.id.btnBuyForever));

        page.findViewById(R.id.btnBuy).performClick();
        // Waits for both the recorded order and a toast before checking either of them.
        await(() -> mServer.getOrders().size() == 1 && ShadowToast.getTextOfLatestToast() != null);
        // With the year card left selected, the order has productType 3; payWay defaults to
        // aliPay.
        assertEquals("3", onlyOrder().get("productType").getAsString());
        assertEquals("aliPay", onlyOrder().get("payWay").getAsString());
        // Only requires that the toast is not the success text; the wording of the unpaid answer
        // is not pinned.
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.currentUser.isVip);
        // The buy button keeps its label for a user who is not yet VIP.
        assertEquals("立即开通", text(page, R.id.btnBuy));
    }

    /** A tapped card and WeChat Pay make the order; without the WeChat app the page says so. */
    @Test
    public void weChatPayNeedsTheWeChatApp() throws Exception {
        signIn("alice");
        BrinotoFragmentActivity page = openVipPage();
        page.findViewById(R.id.btnBuyOneMonth).performClick();
        // Choosing the one-month card and the WeChat pay way changes the order to productType 1
        // and payWay wechatPay.
        page.findViewById(R.id.fmPayWechat).performClick();
        assertEquals(ThemeUtils.getVipCardSelectedBackgroundColor(), cardColor(page, R.id.btnBuyOneMonth));
        assertEquals(ThemeUtils.getVipCardNormalBackgroundColor(), cardColor(page, R.id.btnBuyYear));

        page.findViewById(R.id.btnBuy).performClick();
        // Without the WeChat app the page shows this toast, yet the order is already recorded on
        // the server, as the next lines check.
        await(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", onlyOrder().get("productType").getAsString());
        assertEquals("wechatPay", onlyOrder().get("payWay").getAsString());
    }

    /**
     * WeChat's answer reaches the page: a cancel is shown; a success re-reads the user from the
     * server, which alone decides VIP (it has no paid order here).
     */
    @Test
    public void weChatAnswerReachesThePageAndTheServerDecides() throws Exception {
        signIn("alice");
        BrinotoFragmentActivity page = openVipPage();
        // errCode -2 is the SDK's user-cancel code; 0, used below, is its success code.
        weChatAnswers(-2);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        // Re-adding id 42 under a new name shows whether a success re-reads the user: the name on
        // the page changes only if the page fetched the user again.
        mServer.addUser("42", "Alice Li");
        weChatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        await(() -> "Alice Li".equals(text(page, R.id.tvUserName)));
        // The server holds no paid order for this user, so it still reports no VIP even after a
        // successful pay answer.
        assertFalse(User.currentUser.isVip);
        assertEquals("会员有效期: 未开通会员", text(page, R.id.tvUserDesc));
        assertEquals("立即开通", text(page, R.id.btnBuy));
    }

    /** Signed out, buying starts the WeChat sign-in and orders nothing; the agreement row opens its page. */
    @Test
    public void signedOutBuyingSignsInFirst() throws Exception {
        // No signIn happens here, so the page shows its signed-out name.
        BrinotoFragmentActivity page = openVipPage();
        assertEquals("点击登录", text(page, R.id.tvUserName));
        page.findViewById(R.id.btnBuy).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Buying while signed out starts LoginActivity and records no order.
        assertTrue(mServer.getOrders().isEmpty());

        page.findViewById(R.id.llPayAgreement).performClick();
        Intent agreement = shadowOf(page).getNextStartedActivity();
        // The agreement page is built from the started intent; its description must begin with the
        // first clause's text.
        BrinotoFragmentActivity agreementPage = Robolectric.buildActivity(BrinotoFragmentActivity.class, agreement).setup().get();
        TextView desc = agreementPage.findViewById(R.id.tvDesc);
        assertNotNull(desc);
        assertTrue(desc.getText().toString().startsWith("1、VIP及付费服务"));
    }
}
