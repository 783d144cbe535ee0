/*
 * Shows the super-membership purchase screen and keeps the chosen plan's product id, quantity,
 * pre-coupon price and payable total in shared fields. Plans and the upgrade plan come in through
 * arguments. bindViews finds the views and fills the price-to-product map, then setupContent
 * builds the adapters and sets the default price. Tapping pay checks login and agreement, then
 * hands off to the WeChat or Alipay helper. RxBus "refresh" events (agreement, coupon arrival,
 * coupon use, coupon expiry, payment success) rewrite the same price fields, so any handler may
 * change what the next payment charges.
 */
package com.my.peiyinapp.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.coupon.CouponState;
import com.my.peiyinapp.common.listener.OnAgreeListener;
import com.my.peiyinapp.common.listener.OnInfoClickListener;
import com.my.peiyinapp.common.listener.OnSelectListener;
import com.my.peiyinapp.common.pay.CouponPayHelper;
import com.my.peiyinapp.common.pay.PayHelper;
import com.my.peiyinapp.common.pay.VipConfigHelper;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.common.util.VipStore;
import com.my.peiyinapp.dialog.NotLoginDialog;
import com.my.peiyinapp.dialog.PowerSelectDialog;
import com.my.peiyinapp.dialog.ShowVipXieyiDialog;
import com.my.peiyinapp.dialog.UpgradeTipDialog;
import com.my.peiyinapp.common.analytics.EventTracker;
import com.my.peiyinapp.ui.adapter.PowerAdapter;
import com.my.peiyinapp.ui.adapter.PrivilegeAdapter;
import com.my.peiyinapp.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipPurchaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the "svips" argument. When the user still has membership months, setupContent
     * inserts the upgrade plan at index 0, which shifts every later index by one.
     */
    List<ChargeInfo> svipList;  //获取到的svip列表
    RecyclerView vipRecycler; //svip列表

    ImageView wxChooseIcon;   //微信
    ImageView aliChooseIcon;  //支付宝
    LinearLayout wxpayLayout;
    LinearLayout alipayLayout;
    /**
     * payVip only tests for 1 (CouponPayHelper). Any other value goes to PayHelper. The two
     * pay-method rows switch this value together with their check icons.
     */
    private int payType = 2;  //1:微信，2：支付宝
    /**
     * Passed unchanged to payCouponWithType and payWithType in the non-upgrade branch. Nothing in
     * this class reassigns it.
     */
    private int defaultPayType = 1;
    /**
     * Copy of the adapter's selection at the last item click or coupon arrival. The
     * payment-success analytics use it to pick the plan they report.
     */
    private int selectedIndex = 0;
    TextView payText;
    PowerAdapter powerAdapter;
    /**
     * These three strings are parsed with Float or Double when paying and in several handlers, so
     * they must hold numeric text once a plan has been chosen.
     */
    String quantity;   //产品数目
    String totalPrice;//总价格
    String originalPrice;   //原价
    /**
     * A value containing "upsvip" sends payVip down the upgrade branch, which passes the quantity
     * instead of a type code.
     */
    String productId;
    /**
     * Set by the selection handlers and by coupon arrival. After a successful payment it decides
     * whether the coupon file is deleted.
     */
    boolean couponApplied = false;
    /**
     * Comes from AppConfig.init(). It only matters for product type "4": other types accept a
     * coupon whenever one is present.
     */
    boolean canUseCoupon = false;
    /**
     * Set by payVip and cleared after one analytics report on payment success, so each pay tap
     * reports at most once.
     */
    boolean trackPayment=false;
    LinearLayout couponLayout;
    TextView couponPriceText;
    CountdownView couponCountdown;  //倒计时
    TextView couponNameText;

    LinearLayout upLayout;  //升级
    TextView upTipText;

    TextView totalPriceText;
    String licenseFilePath;
    ChargeInfo upVipInfo;

    /**
     * Set by payVip and never reset in this class. It is required before a successful payment may
     * delete the coupon file.
     */
    boolean isPayHandled=false;

    /*----------------------权益-----------------------*/
    GridViewForScrollView powerGrid;
    PrivilegeAdapter privilegeAdapter;
    /**
     * Parallel to privilegeIcons: the same index gives a privilege's title and its icon. Both
     * arrays hold 13 entries and must stay the same length.
     */
    String[] privilegeNames = new String[]{"金牌主播", "免费导出", "1万字/次", "循环播放", "尊贵标识", "音频变声", "修改音频",
            "音频裁剪", "格式转换", "背景音乐", "音量放大", "作品拼接", "音频提取"};
    int[] privilegeIcons = new int[]{R.mipmap.icon_svip_anchor, R.mipmap.icon_svip_export, R.mipmap.icon_svip_limit,
            R.mipmap.icon_svip_loop, R.mipmap.icon_svip_tag, R.mipmap.icon_svip_sound, R.mipmap.icon_svip_edit,
            R.mipmap.icon_svip_cut, R.mipmap.icon_svip_format, R.mipmap.icon_svip_music, R.mipmap.icon_svip_volume,
            R.mipmap.icon_svip_combine, R.mipmap.icon_svip_extract};

    /*----------------------权益-----------------------*/

    HashMap<String,String> priceMap=new HashMap<>();   //价格对应的产品id

    /*----------------------提示-----------------------*/
    TextView tipText;
    /**
     * Toggled by the check icon, and set by the agreement dialog or an "agree_vip" event. Paying
     * without it first shows the agreement dialog.
     */
    boolean agreed=false;
    ImageView agreeIcon;
    TextView agreementText;
    /**
     * Attached by setupContent to a fixed character range of the tip text. A click opens an in-app
     * web page with the given title.
     */
    ClickableSpan termsSpan=new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.openWeb(
                    getActivity(),
                    "用户服务条款",
                    "https://www.voice-studio.example/newapp/default/#/?app=AI配音神器&abb=示例&c=示例企业&type=py");
        }
    };
    /**
     * The page title is built from the app_name string plus a suffix. This needs the fragment to
     * still be attached when the span is clicked.
     */
    ClickableSpan privacySpan=new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.openWeb(
                    getActivity(),
                    getActivity().getString(R.string.app_name)+"隐私政策",
                    "https://www.voice-studio.example/newapp/default/#/pages/privacy/py/privacy?app=AI配音神器&abb=示例&c=示例企业&type=py");
        }
    };
    /**
     * Linked to the third clickable range of the tip text.
     */
    ClickableSpan memberSpan=new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.openWeb(
                    getActivity(),
                    "会员服务协议",
                    "https://www.voice-studio.example/newapp/default/#/pages/agreement/agreement?app=AI配音神器&abb=示例&c=示例企业&type=py");
        }
    };

    /*------------------点击事件----------------------*/
    @Override
    public void onClick(View v) {
        // One listener serves all six views wired in bindViews, told apart by view id.
        switch (v.getId()){
            case R.id.m_pay_tv:
                //检测是否已经登录
                if (!UserManager.getInstance(getActivity()).isLogin()){
                    // Confirm only opens the login screen. The payment is not resumed, so the user
                    // has to tap pay again after logging in.
                    NotLoginDialog loginDialog=new NotLoginDialog(getActivity(),"温馨提示","您尚未登录，请先登录!","登录","取消");
                    loginDialog.setListener(new NotLoginDialog.Listener() {
                        @Override
                        public void onCancel() {
                            loginDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            DateUtil.showLogin(getActivity());
                        }
                    });
                    loginDialog.show();
                }else{
                    // When the box is unchecked, agreeing in the dialog ticks the box and goes
                    // straight on to payment in one step.
                    if (!agreed){
                        ShowVipXieyiDialog dialog=new ShowVipXieyiDialog(getActivity());
                        dialog.setOnAgreeListener(new OnAgreeListener() {
                            @Override
                            public void onAgree() {
                                agreeIcon.setImageResource(R.mipmap.icon_choice_red);
                                agreed=true;
                                payVip();
                            }
                        });
                        dialog.show();
                    }else {
                        payVip();
                    }
                }
                break;
            case R.id.m_wxpay_ll:
                // Only the flag and the two icons change. The price is not recalculated for a
                // different payment method.
                payType = 1;
                wxChooseIcon.setImageResource(R.mipmap.icon_choice_red);
                aliChooseIcon.setImageResource(R.mipmap.icon_unchoose);
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                wxChooseIcon.setImageResource(R.mipmap.icon_unchoose);
                aliChooseIcon.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_up_ll:
                new UpgradeTipDialog(getActivity()).show();
                break;
            // Flips the agreement flag and keeps the icon in step with it.
            case R.id.m_agree_iv:
                if (agreed){
                    agreed=false;
                    agreeIcon.setImageResource(R.mipmap.icon_unchoose);
                }else{
                    agreeIcon.setImageResource(R.mipmap.icon_choice_red);
                    agreed=true;
                }
                break;
            case R.id.m_xieyi_tv:
                HelpActivity.openWeb(getActivity(),"会员协议", "https://www.voice-studio.example/newapp/default/#/pages/agreement/agreement?app=AI配音神器&abb=示例&c=示例企业&type=py");
                break;
        }
    }

    /**
     * Reprices just before paying, then shows the pay-type chooser. Only choice position 1 starts
     * the purchase.
     */
    private void payVip() {
        // Plans whose original price is below 90 are paid without a coupon. The selection handlers
        // only subtract a coupon above 90, so the total is not changed here.
        if (Float.parseFloat(originalPrice) < 90) {
            couponApplied = false;
        }
        if (couponApplied) {
            // end_time is compared in seconds against current millis divided by 1000. For example,
            // end 1000 and now 1005 gives -5, so the payable total falls back to the original
            // price.
            long coupon_over = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000;
            if (coupon_over <= 0){
                totalPrice=originalPrice;
            }
        }
        isPayHandled=true;  //标记已点击过支付
        trackPayment=true;  //支付成功后跟踪一下
        // Upgrade products are sent with the quantity chosen in the month selector. Other plans
        // are sent with type code "2" (WeChat helper) or "3" (Alipay helper) and defaultPayType.
        if (productId.contains("upsvip")) {
            DateUtil.selectPayType(getActivity(), payType, new OnSelectListener() {
                @Override
                public void onSelect(int position) {
                    if (position == 1) {
                        if (payType == 1) {
                            CouponPayHelper.getInstance(getActivity()).payCoupon(quantity, productId, Double.parseDouble(totalPrice), Double.parseDouble(originalPrice), getActivity());
                        } else {
                            PayHelper.getInstance(getActivity()).pay(quantity, productId, Double.parseDouble(totalPrice), Double.parseDouble(originalPrice), getActivity());
                        }
                    }
                }
            });
        } else {
            DateUtil.selectPayType(getActivity(), payType, new OnSelectListener() {
                @Override
                public void onSelect(int position) {
                    if (position == 1) {
                        //按价格找回对应的产品id
                        if (priceMap.get(DateUtil.format("0",totalPrice))!=null){
                            productId=priceMap.get(DateUtil.format("0",totalPrice));
                        }

                        if (payType == 1) {
                            CouponPayHelper.getInstance(getActivity()).payCouponWithType(productId, "2", Double.parseDouble(totalPrice), Double.parseDouble(originalPrice), defaultPayType, getActivity());
                        } else {
                            PayHelper.getInstance(getActivity()).payWithType(productId, "3", Double.parseDouble(totalPrice), Double.parseDouble(originalPrice), defaultPayType, getActivity());
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores both values as Serializable under the keys bindViews reads. The list cast needs the
     * caller's List implementation to be Serializable.
     */
    public static VipPurchaseFragment newInstance(List<ChargeInfo> svips,
                                                  ChargeInfo upsvip) {
        VipPurchaseFragment fra = new VipPurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("svips", (Serializable) svips);
        bundle.putSerializable("upsvip", upsvip);
        fra.setArguments(bundle);
        return fra;
    }

    private void setupContent() {
        // Must run before any selection handler, which reads canUseCoupon for type "4" plans.
        canUseCoupon=AppConfig.getInstance().init();

        /*----------------------权益-----------------------*/
        privilegeAdapter = new PrivilegeAdapter(getActivity());
        privilegeAdapter.setTitles(privilegeNames);
        privilegeAdapter.setIcons(privilegeIcons);
        powerGrid.setAdapter(privilegeAdapter);
        /*----------------------权益-----------------------*/

        AppConfig.getInstance().initAlipay();

        /*----------------------提示-----------------------*/
        String tip="1、若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试,或联系客服。" +
                "\n2、开通会员默认您已同意培音《用户协议》、《隐私协议》及《特权服务协议》，所有主播可试听效果，开通会员后不支持退款，请试听满意后再购买。" +
                "\n3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。" +
                "\n4、特权时长中,1个月=30天。"+
                "\n如有其他疑问，请前往意见反馈";

        // The spans below use fixed character offsets into tip. If the wording changes, the
        // offsets must be recounted, or spans fall on the wrong text or throw once they pass the
        // end.
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(tip);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#0099FF"));
        // Each clickable range also gets a blue foreground span over the same offsets, so the link
        // shows as colored text.
        spannableStringBuilder.setSpan(termsSpan,58,64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan,58,64,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2=new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannableStringBuilder.setSpan(privacySpan,65,71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan2,65,71,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan3=new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannableStringBuilder.setSpan(memberSpan,72,80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan3,72,80,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // These two red ranges are color only and do not respond to clicks.
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.parseColor("#FF3661"));
        spannableStringBuilder.setSpan(colorSpan,96,101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2=new ForegroundColorSpan(Color.parseColor("#FF3661"));
        spannableStringBuilder.setSpan(colorSpan2,134,142, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpan callbacks in the tip text would not fire.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(spannableStringBuilder);
        /*----------------------提示-----------------------*/

        licenseFilePath = StoragePaths.getCouponPath();

        String vip_months = VipStore.getInstance(getActivity()).getVipMonths();

        powerAdapter = new PowerAdapter(getActivity());
        // Maps remaining months to the upgrade count: more than 12 gives 12, 3 or fewer gives 1,
        // and 4 to 12 gives 3 (7 months gives 3). The same mapping is repeated on payment success.
        int months = Integer.parseInt(vip_months);
        if (months > 0) {
            powerAdapter.setMode(1);
            if (months > 12) {
                powerAdapter.setCount(12);
            } else if (months <= 3) {
                powerAdapter.setCount(1);
            } else {
                powerAdapter.setCount(3);
            }
            upLayout.setVisibility(View.VISIBLE);
            String str = "您可升为超级会员的时长为<font color='#F5455F'>" + vip_months + "</font>个月";
            upTipText.setText(Html.fromHtml(str));
            // Prepended after bindViews has filled priceMap, so the upgrade plan's price has no
            // entry in that map.
            svipList.add(0, upVipInfo);
        } else {
            powerAdapter.setMode(2);
        }

        powerAdapter.setData(svipList);
        // Recomputes product, quantity, original price and total for the tapped plan, then
        // redraws. Tapping the selected plan again changes nothing.
        powerAdapter.setOnItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                if (powerAdapter.selectedIndex == position) {
                    return;
                }
                selectedIndex = position;
                productId = svipList.get(position).getProductId();
                // Type "4" is priced per unit times the adapter's count. For example, 30 × 3
                // formats to "90".
                if ("4".equals(svipList.get(position).getProductType())) {
                    quantity = "" + powerAdapter.getCount();
                    totalPrice = DateUtil.format("#.##", "" + Float.parseFloat(svipList.get(position).getPromotionPrice()) * powerAdapter.getCount());
                } else {
                    totalPrice = svipList.get(position).getPromotionPrice();
                    quantity = svipList.get(position).getQuantity();
                }

                originalPrice = totalPrice;
                // A coupon counts only when the coupon file exists and a coupon has arrived by
                // event. Type "4" plans also need canUseCoupon.
                if ((new File(licenseFilePath)).exists() && coupon != null) {
                    //优惠券
                    // 判断是否符合条件
                    if ("4".equals(svipList.get(position).getProductType())) {
                        if (canUseCoupon) {
                            couponApplied = true;
                        } else {
                            couponApplied = false;
                        }
                    } else {
                        couponApplied = true;
                    }
                } else {
                    couponApplied = false;
                }

                // Subtraction happens only above 90, and the float concatenation yields text like
                // "148.0". For example, 168 minus a 20 coupon gives "148.0".
                if (Float.parseFloat(totalPrice) > 90) {
                    if (couponApplied) {
                        totalPrice = "" + (Float.parseFloat(totalPrice) - Float.parseFloat(coupon.price));
                    }
                }

                totalPriceText.setText("总计：￥" + totalPrice);
                // The adapter's index is updated last, so the early return at the top catches the
                // next tap on this same item.
                powerAdapter.selectedIndex = position;
                powerAdapter.refresh();
            }
        });
        powerAdapter.setOnInfoClickListener(new OnInfoClickListener() {
            @Override
            public void onInfoClick() {
                // Lets the user pick the upgrade length. The dialog's zero-based index becomes a
                // count of index + 1.
                PowerSelectDialog powerDialog = new PowerSelectDialog(getActivity());
                powerDialog.setInfo(upVipInfo);
                powerDialog.setOnSelectListener(new OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        powerAdapter.setCount(index + 1);
                        powerAdapter.refresh();
                        // Prices are recalculated only while the upgrade plan at index 0 is
                        // selected. Otherwise just the displayed count changes.
                        if (powerAdapter.selectedIndex == 0) {
                            quantity = "" + (index + 1);
                            totalPrice = DateUtil.format("#.##", "" + Float.parseFloat(svipList.get(0).getPromotionPrice()) * (index + 1));
                            originalPrice = totalPrice;
                            if ((new File(licenseFilePath)).exists() && coupon != null) {
                                //优惠券
                                // 判断是否符合条件
                                if ("4".equals(svipList.get(0).getProductType())) {
                                    if (canUseCoupon) {
                                        couponApplied = true;
                                    } else {
                                        couponApplied = false;
                                    }
                                } else {
                                    couponApplied = true;
                                }
                            } else {
                                couponApplied = false;
                            }

                            if (Float.parseFloat(totalPrice) > 90) {
                                if (couponApplied) {
                                    totalPrice = "" + (Float.parseFloat(totalPrice) - Float.parseFloat(coupon.price));
                                }
                            }

                            totalPriceText.setText("总计：￥" + totalPrice);
                        }
                    }
                });
                powerDialog.show();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vipRecycler.setLayoutManager(manager);
        vipRecycler.setAdapter(powerAdapter);

        /*----------------------设置默认价格-----------------------*/
        if (svipList!=null&&svipList.size()>0&&!couponApplied) {
            // Defaults to plan 0, which is the upgrade plan when the user still has months. A type
            // "4" plan is multiplied by the count chosen above.
            if ("4".equals(svipList.get(0).getProductType())) {
                quantity = "" + powerAdapter.getCount();
                totalPrice = DateUtil.format("#.##", "" + Float.parseFloat(svipList.get(0).getPromotionPrice()) * powerAdapter.getCount());
                totalPriceText.setText("总计：￥" + totalPrice);
            } else {
                totalPriceText.setText("总计：￥" + (totalPrice = svipList.get(0).getPromotionPrice()));
                quantity = svipList.get(0).getQuantity();
            }
            // The default starts with no discount, so the original and payable prices are equal.
            originalPrice = totalPrice;
            productId = svipList.get(0).getProductId();
        }
        /*----------------------设置默认价格-----------------------*/
    }

    private void bindViews(View mRoot) {
        if (getArguments() != null) {
            // Keys must match those written by newInstance.
            svipList = (List<ChargeInfo>) getArguments().getSerializable(
                    "svips");
            upVipInfo = (ChargeInfo) getArguments().getSerializable("upsvip");
        }

        vipRecycler = (RecyclerView) mRoot.findViewById(R.id.m_vip_gv);
        payText = (TextView) mRoot.findViewById(R.id.m_pay_tv);
        totalPriceText = (TextView) mRoot.findViewById(R.id.m_price_tv);

        wxpayLayout = mRoot.findViewById(R.id.m_wxpay_ll);
        alipayLayout = mRoot.findViewById(R.id.m_alipay_ll);
        wxChooseIcon = (ImageView) mRoot.findViewById(R.id.m_choose_wx_iv);
        aliChooseIcon = (ImageView) mRoot.findViewById(R.id.m_choose_ali_iv);
        agreeIcon=mRoot.findViewById(R.id.m_agree_iv);
        agreementText=mRoot.findViewById(R.id.m_xieyi_tv);


        upLayout = mRoot.findViewById(R.id.m_up_ll);
        upTipText = mRoot.findViewById(R.id.m_up_tip_tv);

        couponLayout=mRoot.findViewById(R.id.m_get_coupon_ll);
        couponPriceText=mRoot.findViewById(R.id.m_coupon_price_tv);

        couponCountdown=mRoot.findViewById(R.id.m_coupon_time_tv);
        couponNameText=mRoot.findViewById(R.id.m_coupon_name_tv);

        powerGrid=mRoot.findViewById(R.id.m_power_gv);

        tipText=mRoot.findViewById(R.id.m_tip_tv);

        //会员协议文案
        String agreement="开通前请阅读<font color='#3A9FFB'>《会员协议》</font>";
        // Rendered through Html.fromHtml so the agreement title is colored. A tap on this view
        // opens the agreement page through onClick.
        agreementText.setText(Html.fromHtml(agreement));

        // Every view registered here must have a case in onClick's switch, or its taps are
        // ignored.
        payText.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // Built before setupContent prepends the upgrade plan, so only the argument plans are
        // mapped, each by its price formatted with "0".
        for (int i=0;i<svipList.size();i++){
            priceMap.put(DateUtil.format("0",svipList.get(i).getPromotionPrice()),svipList.get(i).productId);
        }

        // Must come after the views are bound, because setupContent writes to them and attaches
        // adapters.
        setupContent();

        // Called with an empty string and no callback, so this class handles no result from it.
        VipConfigHelper.getInstance(getActivity()).requestVipInfo("", null);
    }
    /**
     * Stays null until a "coupon_get" event arrives. The selection handlers check it before
     * applying a discount.
     */
    CouponInfos coupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.fragment_svip2, null);
        // Paired with the unregister call in onDestroy.
        RxBus.get().register(this);
        bindViews(mRoot);
        return mRoot;
    }

    /**
     * Receives every "refresh" event on the main thread and dispatches on the action string.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent refreshEvent) {
        String action = refreshEvent.action;
        if (action.equals("agree_vip")) {
            agreed=true;
            agreeIcon.setImageResource(R.mipmap.icon_choice_red);
        }else if (action.equals("pay_vip_success")) {
            licenseFilePath = StoragePaths.getCouponPath();
            File licenseFile = new File(licenseFilePath);
            String vipMonths = VipStore.getInstance(getActivity()).getVipMonths();
            if (TextUtils.isEmpty(vipMonths)) {
                vipMonths = "0";
            }
            int months = Integer.parseInt(vipMonths);
            if (months > 0 && svipList.get(0).getProductType().equals("4")) {
                if (powerAdapter.selectedIndex == 0) {
                    // Resets to a single unit's price and switches the label to the
                    // confirm-and-open wording.
                    totalPrice = DateUtil.format("#.##", "" + Float.parseFloat(svipList.get(0).getPromotionPrice()));
                    totalPriceText.setText("确认协议并开通：￥" + totalPrice);
                    originalPrice = totalPrice;
                    productId = svipList.get(0).getProductId();
                }
                if (months > 12) {
                    powerAdapter.setCount(12);
                } else {
                    if (months <= 3) {
                        powerAdapter.setCount(1);
                    } else {
                        powerAdapter.setCount(3);
                    }
                }
                quantity = "" + powerAdapter.getCount();
                powerAdapter.refresh();

                String str = "您可升为超级会员的时长为<font color='#F5455F'>" + vipMonths + "</font>个月";
                upTipText.setText(Html.fromHtml(str));
            }

            // The coupon file is deleted only if pay was tapped with a coupon applied. The posted
            // "coupon_use" event comes back into this handler and hides the coupon row.
            if (isPayHandled){
                if (couponApplied){
                    if (licenseFile.exists()){
                        licenseFile.delete();
                        RxBus.get().post("refresh", new RefreshEvent("coupon_use"));
                    }
                }
            }

            // Reports the amount parsed from totalPrice. The order id and item label come from the
            // plan at selectedIndex, with the months taken from its quantity.
            if (trackPayment){
                float price=Float.parseFloat(totalPrice);

                Map<String, String> data=new HashMap<>();
                data.put("userid", UserManager.getInstance(getActivity()).userId);
                data.put("orderid",svipList.get(selectedIndex).productId);
                data.put("item", "SVIP-" + svipList.get(selectedIndex).getQuantity()+"个月");
                data.put("amount", price+"");
                MobclickAgent.onEvent(getActivity(),"__finish_payment",data);

                EventTracker.getInstance().report(totalPrice);
                trackPayment=false;
            }
        } else if (action.equals("coupon_get")) {
            // When coupons are disabled, the row is hidden and the coupon is not stored or
            // applied.
            if (CouponState.getInstance().isCouponDisabled()){
                couponLayout.setVisibility(View.GONE);
                return;
            }

            File licenseFile = new File(StoragePaths.getCouponPath());
            coupon = refreshEvent.getCoupon();
            couponPriceText.setText("" + DateUtil.format("#.##", coupon.price));
            couponNameText.setText(coupon.desc);
            // Auto-selects index 1 when plan 0 is type "4", otherwise index 0, and only when the
            // coupon file exists and there is at least one plan.
            if ((licenseFile).exists() && svipList.size()>0) {
                if ("4".equals(svipList.get(0).getProductType())) {
                    powerAdapter.selectedIndex = 1;
                } else {
                    powerAdapter.selectedIndex = 0;
                }
                powerAdapter.refresh();

                selectedIndex=powerAdapter.selectedIndex;
                productId = svipList.get(selectedIndex).getProductId();
                // Unlike the selection handlers, this subtraction has no 90 threshold. For
                // example, 198 minus 30 gives "168.0".
                totalPrice = "" + (Float.parseFloat(svipList.get(powerAdapter.selectedIndex).getPromotionPrice()) - Float.parseFloat(coupon.price));
                originalPrice = svipList.get(powerAdapter.selectedIndex).getPromotionPrice();
                couponApplied = true;

                // Adds the discounted total to priceMap so payVip can look up the product id from
                // it.
                priceMap.put(DateUtil.format("0",totalPrice),productId);
                // Events of type 1 stop here. The prices are updated, but the coupon row and the
                // total text are left unchanged.
                if (refreshEvent.type == 1) {
                    return;
                }
                couponLayout.setVisibility(View.VISIBLE);
                totalPriceText.setText("总计：￥" + (totalPrice));
                // Remaining lifetime in seconds. A negative value hides the coupon row instead of
                // starting the countdown.
                long coupon_over = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000;
                if (coupon_over<0){
                    couponLayout.setVisibility(View.GONE);
                }else{
                    // The coupon's full lifetime picks the display: under an hour and under a day
                    // both show hours, minutes and seconds, and a day or more adds days.
                    long coupon_live = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                    DynamicConfig.Builder builder=new DynamicConfig.Builder();
                    if (coupon_live < 60 * 60) {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    } else if (coupon_live < 24 * 60 * 60) {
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
                    DynamicConfig config=builder.build();
                    couponCountdown.dynamicShow(config);
                    // start expects milliseconds. For example, 90 seconds left becomes 90000.
                    couponCountdown.start(1000 * coupon_over);

                    // Expiry is handled by the "coupon_over" branch below.
                    couponCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            RxBus.get().post("refresh", new RefreshEvent("coupon_over"));
                        }
                    });
                }
            }
        } else if (action.equals("coupon_use")) {
            // Sent after a successful payment has consumed the coupon.
            couponLayout.setVisibility(View.GONE);
        } else if (action.equals("coupon_over")) {
            // Deletes the coupon file and restores the selected plan's undiscounted price,
            // multiplied by the count for type "4" plans.
            File licenseFile = new File(StoragePaths.getCouponPath());
            licenseFile.delete();
            couponLayout.setVisibility(View.GONE);
            if ("4".equals(svipList.get(powerAdapter.selectedIndex).getProductType())) {
                originalPrice = totalPrice = DateUtil.format("#.##", "" + Float.parseFloat(svipList.get(powerAdapter.selectedIndex).getPromotionPrice()) * powerAdapter.getCount());
                quantity = "" + powerAdapter.getCount();
            } else {
                originalPrice = totalPrice = svipList.get(powerAdapter.selectedIndex).getPromotionPrice();
                quantity = svipList.get(powerAdapter.selectedIndex).getQuantity();
            }
            totalPriceText.setText("总计：￥" + totalPrice);
        }
    }

    /**
     * Removes the fragment as a bus subscriber, so refresh events stop reaching its views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
