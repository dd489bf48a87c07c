/*
 * Builds an abstract membership purchase screen. It loads plan prices from the server, lets the
 * user pick one of four plans and a payment channel, creates an order and hands it to either the
 * Alipay SDK or the WeChat OpenSDK, then fetches the user again after a successful payment.
 * onCreateView binds and themes the views, then requests prices, and refreshUI applies the
 * server's prices and default plan. The choice of plan and channel lives in the productType and
 * payWay strings, which startPay sends as order parameters. Payment results return by two routes,
 * a Handler message for Alipay and a registered message receiver for WeChat, and both end in
 * paySuccess, which reloads the user and redraws the header through refreshUser.
 */
package com.mivonor.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.Events;
import com.mivonor.R;
import com.mivonor.eventbus.MessageLooper;
import com.mivonor.eventbus.MessageManager;
import com.mivonor.model.PayResult;
import com.mivonor.model.Price;
import com.mivonor.model.ResultData;
import com.mivonor.model.User;
import com.mivonor.urlhttputils.CallBackUtil;
import com.mivonor.urlhttputils.UrlHttpUtil;
import com.mivonor.utils.EncodeUtils;
import com.mivonor.utils.GlobalHolder;
import com.mivonor.utils.LocalUtils;
import com.mivonor.utils.ManifestUtils;
import com.mivonor.utils.ThemeUtils;
import com.mivonor.utils.ToastUtils;
import com.mivonor.utils.Utils;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A concrete subclass must implement the five package-private abstract hooks, so it has to live in
 * this package. The protected views let it restyle titles, grid icons and grid texts once initView
 * has bound them.
 */
public abstract class BaseInnerVipFragment extends Fragment {

    /**
     * Each protected view below is bound by initView from the inflated layout and is null before
     * onCreateView runs.
     */
    protected TextView tvTitleVipCategory;
    protected TextView tvBuyForeverTitle;
    protected TextView btnBuyYearTitle;
    protected TextView btnBuyHalfYearTitle;
    protected TextView btnBuyOneMonthTitle;
    protected TextView tvTitleVipRights;
    protected TextView tvAliPayTitle;
    protected TextView tvWechatPayTitle;
    protected TextView tvTitleVipPayWay;
    protected TextView tvContactService;
    protected TextView tvGridTitle1;
    protected TextView tvGridTitle2;
    protected TextView tvGridTitle3;
    protected TextView tvGridTitle4;
    protected TextView tvTitleBuyDesc;
    protected TextView tvForeverPrice;
    protected TextView tvYearPrice;
    protected TextView tvHalfYearPrice;
    protected TextView tvMonthPrice;
    protected TextView tvForever;
    protected TextView tvYear;
    protected TextView tvHalfYear;
    protected TextView tvMonth;
    protected TextView tvAgreeAgreement;
    protected TextView tvAgreeAgreementLink;
    protected TextView tvUserDesc, tvUserName;
    protected TextView tvVipDesc;
    protected TextView tvVipBuyTip;
    protected TextView tvGridDesc1;
    protected TextView tvGridDesc2;
    protected TextView tvGridDesc3;
    protected TextView tvGridDesc4;

    private ImageView ivVipLogo;
    private ImageView ivUserAvatar;
    protected ImageView ivGridTitle1;
    protected ImageView ivGridTitle2;
    protected ImageView ivGridTitle3;
    protected ImageView ivGridTitle4;
    private QMUIRoundFrameLayout fmPayAli;
    private QMUIRoundFrameLayout fmPayWechat;
    private View viewDivider1;
    private View viewDivider2;
    private QMUIRoundLinearLayout btnBuyYear;
    private QMUIRoundLinearLayout btnBuyThreeMonth;
    private QMUIRoundLinearLayout btnBuyOneMonth;
    private QMUIRoundLinearLayout btnBuyForever;
    private QMUIRoundButton btnBuy;

    /**
     * Starts as "3", but initView selects the forever card, so the value is "4" by the time the
     * view exists. refreshUI later overwrites it from the server's selectedIndex, and any card tap
     * overwrites it again. The value is sent unchanged as the product_type order parameter.
     */
    private String productType = "3";//1 1个月、2 3个月、3 12个月、4 永久有效
    /**
     * Holds "aliPay" or "wechatPay". startPay sends it as pay_way and also uses it to pick the SDK
     * that receives the order data; any value other than "aliPay" goes to WeChat.
     */
    private String payWay = "aliPay";//默认支付宝支付
    private LinearLayout llLogin, llPayAgreement;
    private View viewRoot;
    private ScrollView contentView;
    private QMUILoadingView loadView;
    private TextView tvLoadStatus, tvForeverDesc, tvYearDesc;
    private FrameLayout fmForeverDesc, fmYearDesc;

    /**
     * Server prices from the last successful query. It stays null until then, and refreshUI does
     * nothing while it is null.
     */
    private Price price = null;

    /**
     * initView must run before getPriceData, because the price request first toggles loadView,
     * tvLoadStatus and contentView, which initView binds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.baselib_inner_fm_vip, container, false);
        initView();
        getPriceData();
        return viewRoot;
    }

    /**
     * Shows the spinner and hides both the content and the status text, then fetches the price
     * table. On failure only the status message is shown; on a response the content is revealed
     * before the body is parsed.
     */
    private void getPriceData() {
        loadView.setVisibility(View.VISIBLE);
        tvLoadStatus.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadView.start();
        // The base address comes from the manifest meta-data entry baseUrl, so each host app can
        // point this screen at its own server.
        String httpUrl = ManifestUtils.readMetaData(requireContext(),"baseUrl")+"/api/pay/query_price";
        UrlHttpUtil.get(httpUrl, null, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int i, String s) {
                // Stopping the loader and hiding the content leaves only the error text on screen.
                // The request is not retried here; it runs again only when the view is recreated.
                loadView.stop();
                loadView.setVisibility(View.GONE);
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("加载会员页数据失败");
                contentView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String s) {
                try {
                    loadView.stop();
                    loadView.setVisibility(View.GONE);
                    tvLoadStatus.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    // The anonymous TypeReference subclass keeps the generic argument available at
                    // runtime, so fastjson builds data as a Price.
                    ResultData<Price> resultData = JSON.parseObject(s, new TypeReference<ResultData<Price>>() {
                    });
                    // A false status is turned into an exception that the catch only logs, so the
                    // price texts keep whatever they already held.
                    if (resultData.status){
                        price = resultData.data;
                        refreshUI();
                    }else{
                        throw new Exception("加载会员页数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the server's current and struck-through original prices into the four cards, shows
     * the promo banners that have text, and selects the card named by selectedIndex, replacing the
     * default chosen in initView.
     */
    private void refreshUI(){
        if (price==null) return;
        tvMonthPrice.setText("¥"+price.monthPrice);
        tvHalfYearPrice.setText("¥"+price.halfYearPrice);
        tvYearPrice.setText("¥"+price.yearPrice);
        tvForeverPrice.setText("¥"+price.foreverPrice);

        tvMonth.setText("原价¥"+price.monthOriginal);
        tvHalfYear.setText("原价¥"+price.halfYearOriginal);
        tvYear.setText("原价¥"+price.yearOriginal);
        tvForever.setText("原价¥"+price.foreverOriginal);

        // A banner is shown only when its text is non-null and non-empty; null or empty text hides
        // its frame.
        fmYearDesc.setVisibility(price.yearDesc != null && !price.yearDesc.isEmpty() ? View.VISIBLE : View.GONE);
        fmForeverDesc.setVisibility(price.foreverDesc != null && !price.foreverDesc.isEmpty() ? View.VISIBLE : View.GONE);
        tvYearDesc.setText(price.yearDesc);
        tvForeverDesc.setText(price.foreverDesc);

        // All four cards are cleared first so that exactly one ends up selected after the switch.
        btnBuyOneMonth.setSelected(false);
        btnBuyThreeMonth.setSelected(false);
        btnBuyYear.setSelected(false);
        btnBuyForever.setSelected(false);

        // selectedIndex 0 maps to "1", 1 to "2" and 2 to "3". For example, an index of 1 selects
        // the three-month card and sets productType to "2". Every other value, negative ones
        // included, falls to the forever plan "4".
        switch (price.selectedIndex){
            case 0:
                productType = "1";
                btnBuyOneMonth.setSelected(true);
                break;
            case 1:
                productType = "2";
                btnBuyThreeMonth.setSelected(true);
                break;
            case 2:
                productType = "3";
                btnBuyYear.setSelected(true);
                break;
            default:
                productType = "4";
                btnBuyForever.setSelected(true);
                break;
        }
        // The card the server chose also takes the selected colour, as a tap on it would.
        setQMUILayoutBackgroundColor(btnBuyOneMonth, btnBuyOneMonth.isSelected());
        setQMUILayoutBackgroundColor(btnBuyThreeMonth, btnBuyThreeMonth.isSelected());
        setQMUILayoutBackgroundColor(btnBuyYear, btnBuyYear.isSelected());
        setQMUILayoutBackgroundColor(btnBuyForever, btnBuyForever.isSelected());
    }

    /**
     * Binds every view from viewRoot, applies theme colours, wires the click listeners and ends
     * with the default selection. It must run once per inflated view, before any method that
     * touches these fields.
     */
    private void initView() {
        // This view is looked up without keeping a field, since only its colour is set, once,
        // here.
        viewRoot.findViewById(R.id.vipBackgroundColor).setBackgroundColor(ThemeUtils.getBackgroundColor());

        contentView = viewRoot.findViewById(R.id.contentView);
        loadView= viewRoot.findViewById(R.id.loadView);
        tvLoadStatus= viewRoot.findViewById(R.id.tvLoadStatus);
        tvForeverDesc= viewRoot.findViewById(R.id.tvForeverDesc);
        tvYearDesc= viewRoot.findViewById(R.id.tvYearDesc);

        llLogin = viewRoot.findViewById(R.id.llLogin);
        llPayAgreement = viewRoot.findViewById(R.id.llPayAgreement);
        tvUserName = viewRoot.findViewById(R.id.tvUserName);
        tvUserDesc = viewRoot.findViewById(R.id.tvUserDesc);
        tvVipDesc = viewRoot.findViewById(R.id.tvVipDesc);

        ivVipLogo = viewRoot.findViewById(R.id.ivVipLogo);
        ivUserAvatar = viewRoot.findViewById(R.id.ivUserAvatar);
        tvTitleVipCategory = viewRoot.findViewById(R.id.tvTitleVipCategory);
        tvBuyForeverTitle = viewRoot.findViewById(R.id.tvBuyForeverTitle);
        btnBuyYearTitle = viewRoot.findViewById(R.id.btnBuyYearTitle);
        btnBuyHalfYearTitle = viewRoot.findViewById(R.id.btnBuyHalfYearTitle);
        btnBuyOneMonthTitle = viewRoot.findViewById(R.id.btnBuyOneMonthTitle);
        tvTitleVipRights = viewRoot.findViewById(R.id.tvTitleVipRights);
        tvAliPayTitle = viewRoot.findViewById(R.id.tvAliPayTitle);
        tvWechatPayTitle = viewRoot.findViewById(R.id.tvWechatPayTitle);
        tvTitleVipPayWay = viewRoot.findViewById(R.id.tvTitleVipPayWay);
        tvContactService = viewRoot.findViewById(R.id.tvContactService);
        tvGridTitle1 = viewRoot.findViewById(R.id.tvGridTitle1);
        tvGridTitle2 = viewRoot.findViewById(R.id.tvGridTitle2);
        tvGridTitle3 = viewRoot.findViewById(R.id.tvGridTitle3);
        tvGridTitle4 = viewRoot.findViewById(R.id.tvGridTitle4);
        tvTitleBuyDesc = viewRoot.findViewById(R.id.tvTitleBuyDesc);
        tvForeverPrice = viewRoot.findViewById(R.id.tvForeverPrice);
        tvYearPrice = viewRoot.findViewById(R.id.tvYearPrice);
        tvHalfYearPrice = viewRoot.findViewById(R.id.tvHalfYearPrice);
        tvMonthPrice = viewRoot.findViewById(R.id.tvMonthPrice);
        tvForever = viewRoot.findViewById(R.id.tvForever);
        tvYear = viewRoot.findViewById(R.id.tvYear);
        tvHalfYear = viewRoot.findViewById(R.id.tvHalfYear);
        tvMonth = viewRoot.findViewById(R.id.tvMonth);
        tvAgreeAgreement = viewRoot.findViewById(R.id.tvAgreeAgreement);
        tvAgreeAgreementLink = viewRoot.findViewById(R.id.tvAgreeAgreementLink);
        tvVipBuyTip = viewRoot.findViewById(R.id.tvVipBuyTip);
        tvGridDesc1 = viewRoot.findViewById(R.id.tvGridDesc1);
        tvGridDesc2 = viewRoot.findViewById(R.id.tvGridDesc2);
        tvGridDesc3 = viewRoot.findViewById(R.id.tvGridDesc3);
        tvGridDesc4 = viewRoot.findViewById(R.id.tvGridDesc4);

        fmPayAli = viewRoot.findViewById(R.id.fmPayAli);
        fmPayWechat = viewRoot.findViewById(R.id.fmPayWechat);
        viewDivider1 = viewRoot.findViewById(R.id.viewDivider1);
        viewDivider2 = viewRoot.findViewById(R.id.viewDivider2);
        btnBuyYear = viewRoot.findViewById(R.id.btnBuyYear);
        btnBuyThreeMonth = viewRoot.findViewById(R.id.btnBuyThreeMonth);
        btnBuyOneMonth = viewRoot.findViewById(R.id.btnBuyOneMonth);
        btnBuyForever = viewRoot.findViewById(R.id.btnBuyForever);
        fmForeverDesc = viewRoot.findViewById(R.id.fmForeverDesc);
        fmYearDesc = viewRoot.findViewById(R.id.fmYearDesc);

        ivGridTitle1 = viewRoot.findViewById(R.id.ivGridTitle1);
        ivGridTitle2 = viewRoot.findViewById(R.id.ivGridTitle2);
        ivGridTitle3 = viewRoot.findViewById(R.id.ivGridTitle3);
        ivGridTitle4 = viewRoot.findViewById(R.id.ivGridTitle4);

        // One listener serves the four plan cards and the two payment frames; selectVipCard tells
        // them apart by reference identity.
        View.OnClickListener onClickListener = v -> selectVipCard(v);
        btnBuyYear.setOnClickListener(onClickListener);
        btnBuyThreeMonth.setOnClickListener(onClickListener);
        btnBuyOneMonth.setOnClickListener(onClickListener);
        btnBuyForever.setOnClickListener(onClickListener);
        fmPayWechat.setOnClickListener(onClickListener);
        fmPayAli.setOnClickListener(onClickListener);

        tvContactService.setOnClickListener(this::onContactServiceClick);

        llLogin.setOnClickListener(this::onLoginButtonClick);
        llPayAgreement.setOnClickListener(v -> gotoPayAgreementFragment());

        tvUserName.setTextColor(ThemeUtils.getTextColor());
        tvLoadStatus.setTextColor(ThemeUtils.getTextColor());
        tvUserDesc.setTextColor(ThemeUtils.getTextColor());
        tvVipDesc.setTextColor(ThemeUtils.getTextColor());
        tvTitleVipCategory.setTextColor(ThemeUtils.getTextColor());
        tvBuyForeverTitle.setTextColor(ThemeUtils.getTextColor());
        btnBuyYearTitle.setTextColor(ThemeUtils.getTextColor());
        btnBuyHalfYearTitle.setTextColor(ThemeUtils.getTextColor());
        btnBuyOneMonthTitle.setTextColor(ThemeUtils.getTextColor());
        tvTitleVipRights.setTextColor(ThemeUtils.getTextColor());
        tvAliPayTitle.setTextColor(ThemeUtils.getTextColor());
        tvWechatPayTitle.setTextColor(ThemeUtils.getTextColor());
        tvTitleVipPayWay.setTextColor(ThemeUtils.getTextColor());
        tvContactService.setTextColor(ThemeUtils.getTextColor());
        tvGridTitle1.setTextColor(ThemeUtils.getTextColor());
        tvGridTitle2.setTextColor(ThemeUtils.getTextColor());
        tvGridTitle3.setTextColor(ThemeUtils.getTextColor());
        tvGridTitle4.setTextColor(ThemeUtils.getTextColor());
        tvTitleBuyDesc.setTextColor(ThemeUtils.getTextColor());
        tvForeverPrice.setTextColor(ThemeUtils.getVipCardPriceTextColor());
        tvYearPrice.setTextColor(ThemeUtils.getVipCardPriceTextColor());
        tvHalfYearPrice.setTextColor(ThemeUtils.getVipCardPriceTextColor());
        tvMonthPrice.setTextColor(ThemeUtils.getVipCardPriceTextColor());
        // setFlags replaces all paint flags, so anti-aliasing is passed again next to the
        // strike-through. The four original-price texts are the struck ones.
        tvMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvHalfYear.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvYear.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvForever.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvForever.setTextColor(ThemeUtils.getVipCardDescTextColor());
        tvYear.setTextColor(ThemeUtils.getVipCardDescTextColor());
        tvHalfYear.setTextColor(ThemeUtils.getVipCardDescTextColor());
        tvMonth.setTextColor(ThemeUtils.getVipCardDescTextColor());
        tvAgreeAgreement.setTextColor(ThemeUtils.getVipAgreeAgreementTextColor());
        tvAgreeAgreementLink.setTextColor(ThemeUtils.getVipAgreeAgreementLinkTextColor());
        // The same flag replacement as above, here underlining the agreement link.
        tvAgreeAgreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvVipBuyTip.setTextColor(ThemeUtils.getBuyTipTextColor());
        // getVipDesc is called during view setup, before onViewCreated, so a subclass must not
        // rely on state created later.
        tvVipBuyTip.setText(getVipDesc());
        tvGridDesc1.setTextColor(ThemeUtils.getVipRightDescTextColor());
        tvGridDesc2.setTextColor(ThemeUtils.getVipRightDescTextColor());
        tvGridDesc3.setTextColor(ThemeUtils.getVipRightDescTextColor());
        tvGridDesc4.setTextColor(ThemeUtils.getVipRightDescTextColor());
        viewDivider1.setBackgroundColor(ThemeUtils.getDividerColor());
        viewDivider2.setBackgroundColor(ThemeUtils.getDividerColor());

        btnBuy = viewRoot.findViewById(R.id.btnBuy);
        btnBuy.setBackgroundColor(ThemeUtils.getVipBuyButtonBackground());
        btnBuy.setTextColor(ThemeUtils.getVipBuyButtonTextColor());
        // A signed-out user is sent to the subclass's login flow instead of paying. startPay reads
        // User.currentUser.id, so it is only reached once User.isLogin() is true.
        btnBuy.setOnClickListener(v -> {
            if (!User.isLogin()) {
                onLoginButtonClick(v);
            } else {
                startPay();
            }
        });

        // Runs after all grid views are bound, so the subclass can fill the protected grid icons
        // and texts here.
        initVipAllRights();
        // These two calls set the initial state, the forever plan and Alipay. The plan call also
        // triggers refreshUser, which writes the header and buy button before any prices arrive.
        selectVipCard(btnBuyForever);
        selectVipCard(fmPayAli);
    }
    /**
     * 选择VIP卡片样式
     */
    private void selectVipCard(View v) {
        //选择会员卡片或支付方式
        if (v == btnBuyForever) {
            // Each plan branch sets the product code, the selected flag and the colour for all
            // four cards, then redraws the user header. The header depends only on User state, not
            // on the plan chosen.
            productType = "4";//永久有效
            btnBuyForever.setSelected(true);
            btnBuyYear.setSelected(false);
            btnBuyThreeMonth.setSelected(false);
            btnBuyOneMonth.setSelected(false);
            setQMUILayoutBackgroundColor(btnBuyForever, true);
            setQMUILayoutBackgroundColor(btnBuyYear, false);
            setQMUILayoutBackgroundColor(btnBuyThreeMonth, false);
            setQMUILayoutBackgroundColor(btnBuyOneMonth, false);
            refreshUser();
        } else if (v == btnBuyYear) {
            productType = "3";//12个月
            btnBuyForever.setSelected(false);
            btnBuyYear.setSelected(true);
            btnBuyThreeMonth.setSelected(false);
            btnBuyOneMonth.setSelected(false);
            setQMUILayoutBackgroundColor(btnBuyForever, false);
            setQMUILayoutBackgroundColor(btnBuyYear, true);
            setQMUILayoutBackgroundColor(btnBuyThreeMonth, false);
            setQMUILayoutBackgroundColor(btnBuyOneMonth, false);
            refreshUser();
        } else if (v == btnBuyThreeMonth) {
            productType = "2";//3个月
            btnBuyForever.setSelected(false);
            btnBuyYear.setSelected(false);
            btnBuyThreeMonth.setSelected(true);
            btnBuyOneMonth.setSelected(false);
            setQMUILayoutBackgroundColor(btnBuyForever, false);
            setQMUILayoutBackgroundColor(btnBuyYear, false);
            setQMUILayoutBackgroundColor(btnBuyThreeMonth, true);
            setQMUILayoutBackgroundColor(btnBuyOneMonth, false);
            refreshUser();
        } else if (v == btnBuyOneMonth) {
            productType = "1";//1个月有效
            btnBuyForever.setSelected(false);
            btnBuyYear.setSelected(false);
            btnBuyThreeMonth.setSelected(false);
            btnBuyOneMonth.setSelected(true);
            setQMUILayoutBackgroundColor(btnBuyForever, false);
            setQMUILayoutBackgroundColor(btnBuyYear, false);
            setQMUILayoutBackgroundColor(btnBuyThreeMonth, false);
            setQMUILayoutBackgroundColor(btnBuyOneMonth, true);
            refreshUser();

        } else if (v == fmPayAli) {
            // The payment branches touch only the two payment frames and payWay, leaving the plan
            // selection and header alone. A view that matches none of the six branches changes
            // nothing.
            payWay = "aliPay";//使用支付宝支付
            fmPayAli.setSelected(true);
            fmPayWechat.setSelected(false);
            setQMUILayoutBackgroundColor(fmPayAli, true);
            setQMUILayoutBackgroundColor(fmPayWechat, false);
        } else if (v == fmPayWechat) {
            payWay = "wechatPay";//使用微信支付
            fmPayAli.setSelected(false);
            fmPayWechat.setSelected(true);
            setQMUILayoutBackgroundColor(fmPayAli, false);
            setQMUILayoutBackgroundColor(fmPayWechat, true);
        }
    }

    /**
     * Recolours a rounded card by replacing its background drawable's colour list.
     * ColorStateList.valueOf gives one colour for every state, so setSelected alone never changes
     * how a card looks. Callers must call this for each card whenever the selection changes.
     */
    private void setQMUILayoutBackgroundColor(ViewGroup qmuiRoundFrameLayout, boolean isSelected) {
        // The cast assumes the background is a QMUIRoundButtonDrawable, as with the QMUI round
        // layouts used here; a view with any other background throws ClassCastException.
        QMUIRoundButtonDrawable qmuiRoundLayout = (QMUIRoundButtonDrawable) qmuiRoundFrameLayout.getBackground();
        if (isSelected)
            qmuiRoundLayout.setBgData(ColorStateList.valueOf(ThemeUtils.getVipCardSelectedBackgroundColor()));
        else
            qmuiRoundLayout.setBgData(ColorStateList.valueOf(ThemeUtils.getVipCardNormalBackgroundColor()));
    }

    /**
     * Subclass hooks. getVipDesc supplies the buy-tip text, and onLoginButtonClick handles both
     * the header tap and a buy tap while signed out. initVipAllRights fills the rights grid, and
     * the last two handle the contact-service text and the agreement row.
     */
    abstract String getVipDesc();
    abstract void onLoginButtonClick(View v);
    abstract void initVipAllRights();
    abstract void onContactServiceClick(View view);
    abstract void gotoPayAgreementFragment();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers with this fragment as the owner key so that onDestroy can drop the receiver.
        // WeChat payment results reach the fragment only through this message name.
        MessageManager.getInstance().registerMessageReceiver(BaseInnerVipFragment.this, "wechat_pay_success", new MessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null || msg.getData() == null) return;
                Bundle bundle = msg.getData();
                // A bundle without errorCode yields -999, which matches no branch and is ignored.
                // Code 0 fetches the user again, -1 shows the sent error text and -2 shows a
                // cancellation toast. Any other code is dropped without a message.
                int errorCode = bundle.getInt("errorCode", -999);
                String errorStr = bundle.getString("errorStr", "");
                if (errorCode == 0) {
                    paySuccess();
                } else if (errorCode == -1) {
                    ToastUtils.showToast(errorStr);
                } else if (errorCode == -2) {
                    ToastUtils.showToast("支付已取消");
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; both are keyed by this fragment instance.
        MessageManager.getInstance().unRegisterMessageReceiver(BaseInnerVipFragment.this);
    }

    /**
     * 开始支付
     */
    private void startPay() {
        // The order request carries the chosen plan code, the user id and the channel. The
        // response's data is a string whose format depends on the channel.
        HashMap<String, String> params = new HashMap<>();
        params.put("product_type", productType);
        params.put("user_id", User.currentUser.id);
        params.put("pay_way", payWay);
        String httpUrl = ManifestUtils.readMetaData(requireContext(),"baseUrl")+"/api/pay/create_order";
        // On a network failure nothing is shown, and the plan and channel selection stay as they
        // were.
        UrlHttpUtil.get(httpUrl, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onResponse(String s) {
                try {
                    ResultData<String> resultData = JSON.parseObject(s, new TypeReference<ResultData<String>>() {
                    });
                    // A false status shows the server's message and stops before any SDK is
                    // called.
                    if (!resultData.status) {
                        ToastUtils.showToast(resultData.message);
                        return;
                    }
                    //按支付方式分别处理订单数据
                    if ("aliPay".equals(payWay)) {
                        // Any exception thrown inside wechatPay, such as a missing JSON key, is
                        // caught below and only logged.
                        aliPay(resultData);
                    } else {
                        wechatPay(resultData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 微信支付
     *
     * @param resultData 创建订单返回的数据
     */
    private void wechatPay(ResultData<String> resultData) throws Exception {
        // For WeChat, the order data is Base64 text that decodes to a JSON object holding the
        // seven PayReq fields. Decoding happens before the install check, so malformed Base64
        // throws even when WeChat is absent.
        String str = new String(EncodeUtils.base64Decode(resultData.data));
        // The app id comes from the manifest meta-data entry wechatappid. The context used is the
        // one from Utils, not the fragment's own.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(Utils.getContext(), ManifestUtils.readMetaData(Utils.getContext(), "wechatappid"));
        // If the WeChat client is not installed, the user gets a toast and no request is sent.
        boolean isInstalled = msgApi.isWXAppInstalled();
        if (!isInstalled) {
            Toast.makeText(Utils.getContext(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each getString throws JSONException if its key is absent, which aborts the request
        // before sendReq.
        JSONObject json = new JSONObject(str);
        PayReq req = new PayReq();
        req.appId = json.getString("appId");
        req.partnerId = json.getString("partnerId");
        req.prepayId = json.getString("prepayId");
        req.nonceStr = json.getString("nonceStr");
        req.packageValue = json.getString("packageValue");
        req.timeStamp = json.getString("timeStamp");
        req.sign = json.getString("sign");
        // The return value of sendReq is not checked, and this method does not wait for payment.
        // The outcome arrives later through the message receiver registered in onViewCreated.
        msgApi.sendReq(req);
    }

    /**
     * 支付宝支付
     *
     * @param resultData 创建订单返回的数据
     */
    private void aliPay(ResultData<String> resultData) {
        //PayTask 需要 Activity 上下文，在后台线程执行
        String payInfo = resultData.data;
        // payV2 with true blocks until the user finishes in the payment UI and then returns its
        // result map, so it runs on the shared executor. The result is handed back to mHandler as
        // a message with what set to 1.
        GlobalHolder.getInstance().getExecutor().execute(() -> {
            // The cast requires the fragment to be attached to an Activity at the moment the task
            // starts.
            PayTask alipay = new PayTask((Activity) getContext());
            Map<String, String> result = alipay.payV2(payInfo, true);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        });
    }

    /**
     * Created with the no-argument constructor, so it dispatches on the looper of the thread that
     * constructs the fragment. Messages with what 1 carry the Alipay result map.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" counts as success; every other status shows
                    // the SDK's memo text in a toast. After paySuccess, case 1 falls through into
                    // default, which only breaks.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        Toast.makeText(Utils.getContext(), "" + payResult.getMemo(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 支付成功了刷新用户信息，并更新UI
     */
    private void paySuccess() {
        // The success toast is shown before the user is fetched again. When no user is signed in,
        // or the id is null or empty, nothing else happens.
        ToastUtils.showToast("支付成功");
        if (User.isLogin() && User.currentUser.id != null && !User.currentUser.id.isEmpty()) {
            // Fetches the user record by id, so the new VIP state and end time come from the
            // server rather than being computed locally.
            String userUrl = ManifestUtils.readMetaData(requireContext(),"baseUrl")+"/api/user/" + User.currentUser.id;
            UrlHttpUtil.get(userUrl, null, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(int i, String s) {
                    ToastUtils.showToast("支付已成功，但界面未刷新成功，请返回重进页面");
                }

                @Override
                public void onResponse(String s) {
                    try {
                        // The response is parsed with a ResultData of User type reference, and
                        // data is cast back to User. A parse error or a failed cast shows the same
                        // retry hint as a network failure.
                        ResultData<?> result = JSON.parseObject(s, new TypeReference<ResultData<User>>() {
                        });
                        User newUser = (User) result.data;
                        // The user is saved before refreshUser so the card and button read the new
                        // VIP state; open screens re-read it on the event.
                        User.saveUser(newUser);
                        BrinotoEventBus.getDefault().post(new Events.PurchaseFinishedEvent());
                        refreshUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("支付已成功，但界面未刷新成功，请返回重进页面");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header each time the screen resumes, so a login completed on another screen
        // shows up here.
        refreshUser();
    }

    /**
     * 绑定刷新UI和用户信息
     */
    private void refreshUser() {
        // Membership counts as active only when isVip is true and vipEndTime, in epoch
        // milliseconds, is still in the future. For example, isVip true with an end time one
        // second in the past takes the inactive branch.
        if (User.isLogin()) {
            //已登录
            if (User.currentUser.isVip && User.currentUser.vipEndTime > System.currentTimeMillis()) {
                tvVipDesc.setText("您已是尊贵的VIP会员，可享受全部VIP特权专属权益");
                // Product "4" shows a permanent term instead of a date; any other product formats
                // vipEndTime as year-month-day in the device's default time zone.
                if ("4".equals(User.currentUser.productType)) {
                    tvUserDesc.setText("会员有效期: 永久使用");
                } else {
                    try {
                        // If formatting throws, a dash is shown in place of the date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        tvUserDesc.setText("会员有效期: " + sdf.format(new Date(User.currentUser.vipEndTime)));
                    } catch (Exception e) {
                        tvUserDesc.setText("会员有效期: " + "-");
                    }
                }
                ivVipLogo.setVisibility(View.VISIBLE);
                // Codes "1" to "3" show their plan icon and offer renewal with the button enabled.
                // "4" shows the permanent icon and disables the button. A code outside these four
                // keeps the icon's previous image and the button's previous text and state, and a
                // null productType makes the switch throw NullPointerException.
                switch (User.currentUser.productType) {
                    case "1":
                        btnBuy.setEnabled(true);
                        ivVipLogo.setImageResource(R.mipmap.icon_vip_month);
                        btnBuy.setText(getBtnBuyText(true, false));
                        break;
                    case "2":
                        btnBuy.setEnabled(true);
                        ivVipLogo.setImageResource(R.mipmap.icon_vip_half_year);
                        btnBuy.setText(getBtnBuyText(true, false));
                        break;
                    case "3":
                        btnBuy.setEnabled(true);
                        ivVipLogo.setImageResource(R.mipmap.icon_vip_year);
                        btnBuy.setText(getBtnBuyText(true, false));
                        break;
                    case "4":
                        ivVipLogo.setImageResource(R.mipmap.icon_vip_yj);
                        btnBuy.setText(getBtnBuyText(true, true));
                        btnBuy.setEnabled(false);
                        break;
                }
            } else {
                tvUserDesc.setText("会员有效期: " + "未开通会员");
                btnBuy.setText(getBtnBuyText(false, false));
                btnBuy.setEnabled(true);
                // The expired text needs isVip false together with a positive end time. isVip
                // false with an end time of 0, and isVip true with an end time already past, both
                // get the not-yet-subscribed text.
                if (!User.currentUser.isVip && User.currentUser.vipEndTime > 0) {
                    tvVipDesc.setText("您的会员已过期，开通后可享受VIP特权专属权益");
                } else {
                    tvVipDesc.setText("您还没有开通会员，开通后可享受VIP特权专属权益");
                }
                ivVipLogo.setVisibility(View.GONE);
            }
            // Name and avatar are written in both the active and inactive cases. The signed-out
            // branch below resets them to the login prompt and the bundled default avatar.
            tvUserName.setText(User.currentUser.username);
            LocalUtils.loadImage(ivUserAvatar, User.currentUser.avatar);
        } else {
            //没有登录的情况
            tvUserDesc.setText("会员有效期: " + "未开通会员");
            tvUserName.setText("点击登录");
            btnBuy.setText(getBtnBuyText(false, false));
            tvVipDesc.setText("您还没有开通会员，开通后可享受VIP特权专属权益");
            ivVipLogo.setVisibility(View.GONE);
            btnBuy.setEnabled(true);
            ivUserAvatar.setImageResource(R.drawable.base_lib_user_header_image);
        }
    }

    /**
     * 获取购买按钮文字
     *
     * @param isVip     是否会员
     * @param isForever 是否永久
     * @return 按钮文字
     */
    private String getBtnBuyText(boolean isVip, boolean isForever) {
        // isForever takes precedence over isVip, so (true, true) returns the permanent-member
        // text, (true, false) offers renewal and (false, false) offers a first subscription.
        if (isForever) {
            return "您已是永久会员";
        } else if (isVip) {
            return "立即续费";
        } else {
            return "立即开通";
        }
    }

}
