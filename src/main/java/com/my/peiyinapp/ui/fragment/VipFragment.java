/*
 * Shows the VIP purchase screen: a grid of charge options passed in as arguments, a privilege
 * grid, a tip text with clickable agreement links, pay-method toggles and a coupon panel with a
 * countdown. The selected option, price, original price and product ID live in fields shared by
 * the item-click listener, submitPay and the RxBus handler onRefresh. A coupon arrives through a
 * "coupon_get" refresh event and, while its file exists, is subtracted from the price of
 * qualifying options. Paying requires login and agreement, then submitPay hands the price pair to
 * one of two payment paths; a "pay_vip_success" event deletes the coupon file and reports the
 * payment once.
 */
package com.my.peiyinapp.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.lrcview.DensityUtil;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.AudioListener;
import com.my.peiyinapp.common.analytics.EventTracker;
import com.my.peiyinapp.common.coupon.CouponState;
import com.my.peiyinapp.common.listener.OnAgreeListener;
import com.my.peiyinapp.common.listener.OnSelectListener;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.common.pay.PayHelper;
import com.my.peiyinapp.common.pay.PayRequest;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.dialog.ShowVipXieyiDialog;
import com.my.peiyinapp.ui.adapter.ChargeAdapter;
import com.my.peiyinapp.ui.adapter.PrivilegeAdapter;
import com.my.peiyinapp.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员开通界面
 */
public class VipFragment extends Fragment implements View.OnClickListener {

    /**
     * In submitPay, 1 routes to PayRequest.submitOrder and any other value to PayHelper.pay; the
     * two pay-method rows set it.
     */
    private int payType = 2;    // 1-微信 2-支付宝
    /**
     * Passed unchanged to both payment calls; nothing in this class changes it.
     */
    private int channel = 1;
    /**
     * price and originalPrice are decimal strings parsed with Float and Double; price may hold the
     * coupon-reduced amount while originalPrice keeps the promotion price, and both go to the
     * payment call.
     */
    String price;    // 用户实际支付的价格
    String originalPrice;   // 原始价格
    String productId;   // 付款商品ID

    /**
     * Set only by the "coupon_get" event, so it is null until then; item clicks apply a discount
     * only when it is non-null.
     */
    CouponInfos coupon;
    /**
     * Set when the coupon file exists and a coupon was received; cleared by submitPay for original
     * prices under 90 and by "coupon_over".
     */
    boolean couponApplied = false;
    /**
     * Set by submitPay; the success handler deletes the coupon file only when this is true.
     */
    boolean priceLoaded = false;
    /**
     * Set true in submitPay and reset after the success report, so a repeated success event
     * reports only once.
     */
    boolean needPaymentReport = false;
    /**
     * Index into charges used by the success report; only item clicks change it.
     */
    int selectedIndex = 0;

    /**
     * The coupon counts as usable only while a file exists at this path.
     */
    String couponFilePath;
    /**
     * Taken from the "vips" argument; stays null when the fragment has no arguments.
     */
    List<ChargeInfo> charges;

    GridViewForScrollView vipGrid;
    TextView payButton;
    TextView totalText;
    LinearLayout wxpayLayout;
    LinearLayout alipayLayout;
    ImageView wxCheck;
    ImageView alipayCheck;
    ImageView agreeCheck;
    TextView xieyiText;
    TextView tipText;
    GridViewForScrollView powerGrid;
    PrivilegeAdapter vipGridAdapter;

    // 优惠券部分
    LinearLayout couponLayout;
    TextView couponPriceText;
    CountdownView couponCountdown;
    TextView couponNameText;

    // 会员特权文字
    String[] vipTitles = {
            "普通主播",
            "背景音乐",
            "循环播放",
            "5千字/次",
            "尊贵标识",
    };
    /**
     * Matched to vipTitles by index, so both arrays must keep the same length and order.
     */
    int[] vipIcons = {
            R.mipmap.icon_vip_anchor,
            R.mipmap.icon_vip_music,
            R.mipmap.icon_vip_loop,
            R.mipmap.icon_vip_limit,
            R.mipmap.icon_vip_tag,
    };

    // 格式化价格_下标 -> 商品ID
    HashMap<String, String> priceCache = new HashMap<>();

    ChargeAdapter chargeAdapter;

    /**
     * Toggled by the check icon and set by the agreement dialog or an "agree_vip" event; the pay
     * button requires it.
     */
    boolean agreed = false;

    /**
     * The cast to Serializable throws ClassCastException if the given list implementation is not
     * serializable.
     */
    public static VipFragment newInstance(List<ChargeInfo> charges) {
        VipFragment fragment = new VipFragment();
        Bundle args = new Bundle();
        args.putSerializable("vips", (Serializable) charges);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip, null);
        // Registration here pairs with unregistering in onDestroyView, so refresh events only
        // reach the fragment while its view exists.
        RxBus.get().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    private void initViews(View view) {
        if (getArguments() != null) {
            charges = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }

        vipGrid = view.findViewById(R.id.m_vip_gv);
        payButton = view.findViewById(R.id.m_pay_tv);
        totalText = view.findViewById(R.id.m_price_tv);
        wxpayLayout = view.findViewById(R.id.m_wxpay_ll);
        alipayLayout = view.findViewById(R.id.m_alipay_ll);
        wxCheck = view.findViewById(R.id.m_choose_wx_iv);
        alipayCheck = view.findViewById(R.id.m_choose_ali_iv);
        agreeCheck = view.findViewById(R.id.m_agree_iv);
        xieyiText = view.findViewById(R.id.m_xieyi_tv);
        ImageView vipImage = view.findViewById(R.id.m_vip_iv);
        powerGrid = view.findViewById(R.id.m_power_gv);
        tipText = view.findViewById(R.id.m_tip_tv);

        couponLayout = view.findViewById(R.id.m_get_coupon_ll);
        couponPriceText = view.findViewById(R.id.m_coupon_price_tv);
        couponCountdown = view.findViewById(R.id.m_coupon_time_tv);
        couponNameText = view.findViewById(R.id.m_coupon_name_tv);

        vipGridAdapter = new PrivilegeAdapter(getActivity());
        vipGridAdapter.setTitles(vipTitles);
        vipGridAdapter.setIcons(vipIcons);
        powerGrid.setAdapter(vipGridAdapter);

        // Loads the shared audio player singleton; nothing else in this class uses it.
        AudioListener.Player.getInstance().load();

        String str = "1、若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试,或联系客服。\n" +
                "2、开通会员默认您已同意培音《用户协议》、《隐私协议》及《特权服务协议》，所有主播可试听效果，开通会员后不支持退款，请试听满意后再购买。\n" +
                "3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n" +
                "4、特权时长中,1个月=30天。\n如有其他疑问，请前往意见反馈";
        // The span offsets below are fixed character positions in str, so any edit to the text
        // must recompute them or the links land on the wrong words.
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        // The first three ranges get both a ClickableSpan and a color; the last two only get a
        // color.
        spannable.setSpan(termsSpan, 58, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(spanColor, 58, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fresh ForegroundColorSpan is needed for each range because setting the same span
        // object again moves it instead of adding a second one.
        spanColor = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannable.setSpan(privacySpan, 65, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(spanColor, 65, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanColor = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannable.setSpan(memberSpan, 72, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(spanColor, 72, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanColor = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        spannable.setSpan(spanColor, 96, 101, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanColor = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        spannable.setSpan(spanColor, 134, 142, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(spannable);

        // The first option is the default selection; with null or empty charges price,
        // originalPrice and productId stay null.
        if (charges != null && charges.size() > 0) {
            price = charges.get(0).getPromotionPrice();
            productId = charges.get(0).getProductId();
            originalPrice = price;
            totalText.setText("总计：￥" + price);
            for (int i = 0; i < charges.size(); i++) {
                // Each key is DateUtil.format("0", promotionPrice) joined to the option index with
                // an underscore; if the formatted price is "98" at index 2, the key is "98_2" and
                // maps to that option's product ID.
                priceCache.put(DateUtil.format("0", charges.get(i).getPromotionPrice()) + "_" + (i), charges.get(i).productId);
            }

            // More than three options use two columns with wider margins, so four options form a
            // 2x2 grid; up to three options fit three columns.
            if (charges.size() > 3) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dp(50, getActivity()), DensityUtil.dp(20, getActivity()), DensityUtil.dp(50, getActivity()), DensityUtil.dp(25, getActivity()));
                vipGrid.setLayoutParams(params);
                vipGrid.setHorizontalSpacing(DensityUtil.dp(30, getActivity()));
                vipGrid.setVerticalSpacing(DensityUtil.dp(25, getActivity()));
                vipGrid.setNumColumns(2);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dp(20, getActivity()), DensityUtil.dp(10, getActivity()), DensityUtil.dp(20, getActivity()), DensityUtil.dp(0, getActivity()));
                vipGrid.setLayoutParams(params);
                vipGrid.setHorizontalSpacing(DensityUtil.dp(15, getActivity()));
                vipGrid.setVerticalSpacing(DensityUtil.dp(0, getActivity()));
                vipGrid.setNumColumns(3);
            }

        }

        // The whole TextView is the click target and opens the member agreement in onClick; the
        // HTML only colors the bracketed title.
        xieyiText.setText(Html.fromHtml("开通前请阅读<font color='#3A9FFB'>《会员协议》</font>"));
        payButton.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        xieyiText.setOnClickListener(this);
        // Must run after charges is assigned, since the adapter and click listener read it.
        setupChargeList();
    }

    /**
     * The spans are field initializers, so they exist before onCreateView calls initViews and sets
     * them on the tip text.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            HelpActivity.openWeb(getActivity(), getActivity().getString(R.string.app_name) + "隐私政策", "https://www.app-docs.example/newapp/default/#/pages/privacy/py/privacy?app=AI配音神器&abb=ExampleCo&c=ExampleCompany&type=py");
        }
    };
    //设置一个可点击的span对象
    ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            HelpActivity.openWeb(getActivity(), "用户服务条款", "https://www.app-docs.example/newapp/default/#/?app=AI配音神器&abb=ExampleCo&c=ExampleCompany&type=py");
        }
    };

    ClickableSpan memberSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            HelpActivity.openWeb(getActivity(), "会员服务协议", "https://www.app-docs.example/newapp/default/#/pages/agreement/agreement?app=AI配音神器&abb=ExampleCo&c=ExampleCompany&type=py");
        }
    };
    private void setupChargeList() {
        // The path is read once here, but the listener checks whether the file exists at click
        // time.
        couponFilePath = StoragePaths.getCouponPath();
        chargeAdapter = new ChargeAdapter(getActivity());
        chargeAdapter.setData(charges);
        vipGrid.setAdapter(chargeAdapter);
        vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected option does nothing, so prices are recomputed only
                // on a change.
                if (chargeAdapter.selectedPosition != position) {
                    selectedIndex = position;
                    price = charges.get(position).getPromotionPrice();
                    originalPrice = price;
                    File file = new File(couponFilePath);
                    // A coupon applies only when both its file exists and a coupon object was
                    // received.
                    if (file.exists() && coupon != null) {
                        couponApplied = true;
                    } else {
                        couponApplied = false;
                    }
                    productId = charges.get(position).getProductId();

                    // 价格超过90且有优惠券时减去优惠券金额
                    if (Integer.parseInt(charges.get(position).getQuantity()) >= 360) {
                        if (Float.parseFloat(price) > 90 && couponApplied) {
                            // The float result is concatenated into a string, e.g. "128" minus
                            // "20" gives "108.0"; submitPay looks up priceCache through
                            // DateUtil.format rather than the raw string.
                            price = "" + (Float.parseFloat(charges.get(position).getPromotionPrice()) - Float.parseFloat(coupon.price));
                            couponApplied = true;
                        }
                    } else {
                        if (Float.parseFloat(price) > 90 && couponApplied) {
                            price = "" + (Float.parseFloat(charges.get(position).getPromotionPrice()) - Float.parseFloat(coupon.price));
                            totalText.setText("总计：￥" + price);
                            couponApplied = true;
                        }
                    }
                    totalText.setText("总计：￥" + price);
                    // submitPay uses this adapter position, not selectedIndex, to look up the
                    // product ID in priceCache.
                    chargeAdapter.selectedPosition = position;
                    chargeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_agree_iv:
                if (agreed) {
                    agreed = false;
                    agreeCheck.setImageResource(R.mipmap.icon_unchoose);
                } else {
                    agreeCheck.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                }
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                wxCheck.setImageResource(R.drawable.unselect);
                alipayCheck.setImageResource(R.drawable.select);
                break;
            case R.id.m_pay_tv:
                // Logged-out users get a dialog whose confirm button opens login through
                // DateUtil.showLogin; no payment starts.
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    // Without agreement the dialog's onAgree marks agreement and calls submitPay
                    // itself, so the return prevents paying before consent.
                    if (!agreed) {
                        ShowVipXieyiDialog dialog = new ShowVipXieyiDialog(getActivity());
                        dialog.setOnAgreeListener(new OnAgreeListener() {
                            @Override
                            public void onAgree() {
                                agreeCheck.setImageResource(R.mipmap.icon_choice_red);
                                agreed = true;
                                submitPay();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    submitPay();
                } else {
                    NotLoginDialog dialog = new NotLoginDialog(getActivity(), "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new NotLoginDialog.Listener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            DateUtil.showLogin(getActivity());
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_wxpay_ll:
                payType = 1;
                wxCheck.setImageResource(R.drawable.select);
                alipayCheck.setImageResource(R.drawable.unselect);
                break;
            case R.id.m_xieyi_tv:
                HelpActivity.openWeb(getActivity(), "会员协议", "https://www.app-docs.example/newapp/default/#/pages/agreement/agreement?app=AI配音神器&abb=ExampleCo&c=ExampleCompany&type=py");
                break;
        }
    }

    private void submitPay() {
        // Original prices below 90 never use the coupon.
        if (Float.parseFloat(originalPrice) < 90) {
            couponApplied = false;
        }
        if (couponApplied) {
            // end_time is compared in seconds with the current time divided by 1000; an expired
            // coupon only restores price to originalPrice while couponApplied stays true, so a
            // later success still deletes the coupon file.
            long now = System.currentTimeMillis() / 1000;
            long endTime = Long.parseLong(coupon.end_time);
            if (endTime - now <= 0) {
                // 优惠券已失效,回到原价
                price = originalPrice;
            }
        }
        // Both flags are set before the pay-type selection answers, whatever code it returns.
        priceLoaded = true;
        needPaymentReport = true;
        DateUtil.selectPayType(getActivity(), payType, new OnSelectListener() {
            @Override
            public void onSelect(int code) {
                // Only code 1 proceeds to payment.
                if (code == 1) {
                    // 支付
                    if(priceCache.get(DateUtil.format("0", price) + "_" + (chargeAdapter.selectedPosition)) != null){
                        productId = priceCache.get(DateUtil.format("0", price) + "_" + (chargeAdapter.selectedPosition));
                    }
                    if (payType == 1) {
                        // Both payment paths get the product ID, the pay type as a string, the
                        // paid and original amounts as doubles, and channel.
                        PayRequest.getInstance(getActivity()).submitOrder(productId, "1", Double.parseDouble(price), Double.parseDouble(originalPrice), channel, getActivity());
                    } else {
                        PayHelper.getInstance(getActivity()).pay(productId, "2", Double.parseDouble(price), Double.parseDouble(originalPrice), channel, getActivity());
                    }
                }
            }
        });
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = @Tag("refresh")
    )
    public void onRefresh(RefreshEvent event) {
        // event.action must be non-null, since equals is called on it.
        String action = event.action;
        // Marks agreement as if the check icon had been tapped.
        if (action.equals("agree_vip")) {
            agreed = true;
            agreeCheck.setImageResource(R.mipmap.icon_choice_red);
        } else if (action.equals("pay_vip_success")){
            // The coupon file is deleted only when a payment went through submitPay with the
            // coupon applied; the "coupon_use" event then comes back to this handler and hides the
            // coupon panel.
            couponFilePath = StoragePaths.getCouponPath();
            File file = new File(couponFilePath);
            if(priceLoaded){
                if(couponApplied){
                    if(file.exists()){
                        file.delete();
                        RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
                    }
                }
            }
            if (needPaymentReport) {
                // This local float shadows the price field, which is why the field is read through
                // VipFragment.this; the amount is reported as its float text, e.g. "108.0".
                float price = Float.parseFloat(VipFragment.this.price);
                Map<String, String> map = new HashMap<>();
                map.put("userid", UserManager.getInstance(getActivity()).userId);
                // The "orderid" entry holds the selected charge's product ID.
                map.put("orderid", charges.get(selectedIndex).productId);
                // Quantities of 360 or more are reported as a lifetime item; otherwise the
                // quantity becomes the month count, e.g. "12" gives "VIP-12个月".
                if (Integer.parseInt(charges.get(selectedIndex).getQuantity()) >= 360) {
                    map.put("item", "VIP-" + "终身会员");
                } else {
                    map.put("item", "VIP-" + charges.get(selectedIndex).getQuantity() + "个月");
                }
                map.put("amount", price + "");
                MobclickAgent.onEvent(getActivity(), "__finish_payment", map);
                EventTracker.getInstance().report(VipFragment.this.price);
                needPaymentReport = false;
            }
        } else if (action.equals("coupon_get")) {
            // When coupons are disabled the panel is hidden and the coupon is never stored or
            // applied.
            if (CouponState.getInstance().isCouponDisabled()) {
                couponLayout.setVisibility(View.GONE);
                return;
            }
            File file = new File(StoragePaths.getCouponPath());
            // The coupon is stored and its labels filled even if the file is missing; only the
            // pricing below requires the file.
            coupon = event.getCoupon();
            couponPriceText.setText("" + DateUtil.format("#.##", coupon.price));
            couponNameText.setText(coupon.desc);
            if (!file.exists()) {
                return;
            }
            // At least one charge is needed because the coupon is applied to the first option.
            if (charges.size() <= 0) {
                return;
            }
            // Resets the selection to the first option and discounts its price, e.g. 128 minus 20
            // gives "108.0", then registers that discounted price at index 0 in priceCache so
            // submitPay resolves the product ID.
            chargeAdapter.selectedPosition = 0;
            chargeAdapter.notifyDataSetChanged();
            couponLayout.setVisibility(View.VISIBLE);
            // Shows price as it was before the discount computed below; the discounted total is
            // written only for events whose type is not 1.
            totalText.setText("总计：￥" + this.price);
            float p = Float.parseFloat(charges.get(0).getPromotionPrice()) - Float.parseFloat(coupon.price);
            originalPrice = charges.get(0).getPromotionPrice();
            productId = charges.get(0).getProductId();
            price = "" + p;
            couponLayout.setClickable(false);
            couponApplied = true;
            priceCache.put(DateUtil.format("0", price) + "_" + (0), productId);
            // Type 1 events stop after pricing and skip the countdown.
            if (event.type == 1) {
                return;
            }
            couponLayout.setVisibility(View.VISIBLE);
            totalText.setText("总计：￥" + price);

            // start countdown setting format
            long timeRemain = Long.parseLong(coupon.end_time) - (System.currentTimeMillis() / 1000);
            // timeRemain is in seconds; a negative value hides the panel, while zero still starts
            // a countdown.
            if (timeRemain < 0) {
                // 红包已过期
                couponLayout.setVisibility(View.GONE);
                return;
            }

            DynamicConfig dynamicConfig;
            DynamicConfig.Builder builder = new DynamicConfig.Builder();
            // The coupon's total lifetime picks the display: one day (86400 seconds) or longer
            // shows a day field, shorter lifetimes do not, so a 7200-second coupon shows hours,
            // minutes and seconds.
            long timeDiff = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
            if (timeDiff < 3600) {
                // 小于一个小时
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            } else if (timeDiff < 86400) {
                // 少于一天
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            } else {
                builder.setShowDay(true);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }
            dynamicConfig = builder.build();
            couponCountdown.dynamicShow(dynamicConfig);
            // start takes milliseconds, hence the multiplication of the remaining seconds by 1000.
            couponCountdown.start(timeRemain * 1000);
            // Expiry is signalled through the bus, so the "coupon_over" branch below does the
            // cleanup.
            couponCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
                }
            });
        } else if (action.equals("coupon_use")) {
            // Only hides the panel; the success branch has already deleted the file.
            couponLayout.setVisibility(View.GONE);
        } else if (action.equals("coupon_over")) {
            // Deletes the file, hides the panel and clears the flag; the price is restored only
            // when the first option is selected, since that is the option "coupon_get" discounted.
            File file = new File(StoragePaths.getCouponPath());
            file.delete();
            couponLayout.setVisibility(View.GONE);
            couponApplied = false;
            if (chargeAdapter.selectedPosition == 0) {
                price = charges.get(0).getPromotionPrice();
                originalPrice = price;
                totalText.setText("总计：￥" + price);
            }
        }
    }
}
