/*
 * Builds and drives the user-center screen. It inflates the whole view tree once in onCreate,
 * routes every click to itself, and fills the views from UserManager login data and AppConfig
 * membership fields through refreshStatus and updateUserView. Events on the RxBus "refresh" tag
 * become delayed messages on an inner Handler, so view changes land about one second after each
 * event. A background AsyncTask fetches the avatar bitmap and passes it back through the same
 * Handler. refreshStatus runs again whenever the page becomes visible, and the bus registration
 * made in onCreate is dropped in onDestroy.
 */
package com.my.peiyinapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.gyf.immersionbar.ImmersionBar;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyinapp.R;
import com.my.peiyinapp.action.MainThreadPoster;
import com.my.peiyinapp.action.MainThreadPosterHelper;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.dialog.CouponDialog;
import com.my.peiyinapp.dialog.LoadingDialog2;
import com.my.peiyinapp.timer.RefreshCountDownTimer;
import com.my.peiyinapp.ui.usercenter.AboutActivity;
import com.my.peiyinapp.ui.usercenter.AddGroupActivity;
import com.my.peiyinapp.ui.usercenter.BillsActivity;
import com.my.peiyinapp.ui.usercenter.CharacterActivity;
import com.my.peiyinapp.ui.usercenter.ChargeActivity;
import com.my.peiyinapp.ui.usercenter.EarnCashActivity;
import com.my.peiyinapp.ui.usercenter.FeedBackActivity;
import com.my.peiyinapp.ui.usercenter.SettingsActivity;
import com.my.peiyinapp.ui.usercenter.UserInfoActivity;
import com.my.peiyinapp.utils.account.VipInfo;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.peiyinapp.common.AudioUtils;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.peiyinapp.utils.common.QrCodeUtil;
import com.my.peiyinapp.common.pay.VipConfigHelper;
import com.my.utils.strings.StringUtil;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;

import java.io.File;

/**
 * The MainThreadPoster methods at the end delegate to MainThreadPosterHelper with this fragment as
 * the key. The class's own deferred work goes through the handler field instead.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, MainThreadPoster {

    RelativeLayout rootLayout;
    View rootView;
    LinearLayout userInfoLayout;
    LinearLayout chargeLayout;
    LinearLayout vipLayout;
    LinearLayout earnLayout;


    GradientView statusView;
    CircleImageView avatarView;
    TextView nameView;
    TextView userInfoView;
    TextView refreshVipView;
    GradientView copyView;
    GradientView buyButton;
    TextView userStatusView;
    TextView tipView;
    /**
     * Copies of the AppConfig membership fields, read in onCreate and again on each logged-in
     * refreshStatus. Both empty means no membership, and vipLevel "1" selects the top tier.
     */
    String memberType;
    String vipLevel;
    /**
     * Decides where the charge entry leads: true opens ChargeActivity, false opens
     * CharacterActivity. Every assignment in this class sets it to true.
     */
    boolean hasVipStatus = true;
    LoadingDialog2 loadingDialog;
    /**
     * Set to true when message 4 shows the login dialog, and back to false when message 5 or 6
     * dismisses a dialog that is showing.
     */
    private boolean isLoggingIn;
    LinearLayout couponLayout;
    /**
     * Created on the first refresh tap and reused after that, with a 10 000 ms total and 1 000 ms
     * ticks.
     */
    RefreshCountDownTimer refreshTimer;
    private ProgressDialog progressDialog;
    /**
     * Blocks the user-info entry from opening after a copy tap until message 1000 clears it, 500
     * ms later.
     */
    boolean isCopying = false;
    /**
     * A view group from the layout that message 3 empties and that the member branches of
     * refreshStatus hide.
     */
    private ViewGroup container;

    public UserCenterFragment() {
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    avatarView.setImageBitmap((Bitmap) msg.obj);
                    break;
                case 1:
                    updateUserView();
                    break;
                case 2:
                    DateUtil.stopRefresh();
                    refreshStatus();
                    break;
                case 3:
                    container.removeAllViews();
                    break;
                case 4:
                    isLoggingIn = true;
                    // The dialog is built on first need and reused while the reference lives.
                    // Cases 5 and 6 null it, so the next login builds a fresh one.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog2(getActivity(), "登录中...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.showLoading();
                    break;
                case 5:
                    // Only a dialog that is showing is dismissed. If it is not showing, the
                    // reference is kept and isLoggingIn stays true, but the status is still
                    // refreshed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        isLoggingIn = false;
                        loadingDialog = null;
                    }
                    refreshStatus();
                    break;
                case 6:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        isLoggingIn = false;
                        loadingDialog = null;
                    }
                    break;
                case 1000:
                    // the user info entry is clickable again after copying the ID
                    isCopying = false;
                    break;
            }
        }
    };

    /**
     * Sets the ID line, the copy button and the watermarked face file from the login state. It
     * returns early when the fragment is detached, because every step needs the activity.
     */
    private void updateUserView() {
        if (getActivity() == null)
            return;
        if (UserManager.getInstance(getActivity()).isLogin()) {
            userInfoView.setVisibility(View.VISIBLE);
            // A positive coin count adds coins to the line and hides the copy button. For example,
            // userId "123" with 5 coins gives "ID：123   金币数：5". A count of zero or less shows only
            // the ID and shows the copy button.
            if (VipInfo.getVipInfo(getActivity()).getCoinCount() > 0) {
                //查询到有金币
                userInfoView.setText(String.format("ID：%s   金币数：%d", UserManager.getInstance(getActivity()).userId
                        , VipInfo.getVipInfo(getActivity()).getCoinCount()));
                copyView.setVisibility(View.GONE);
            } else {
                copyView.setVisibility(View.VISIBLE);
                userInfoView.setText(String.format("ID：%s", UserManager.getInstance(getActivity()).userId));
            }

            // The face image is written to the root of external storage only when the file is
            // missing. A later change of userId leaves an existing file as it is.
            final String facePath = Environment.getExternalStorageDirectory() + "/peyinapp_face";
            File faceFile = new File(facePath);
            if (!faceFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.face);
                DateUtil.saveBitmap(QrCodeUtil.addTextWatermark(getActivity(),
                        bitmap, "ID:" + UserManager.getInstance(getActivity()).userId
                        , 4, Color.parseColor("#000000"), 3, 3), facePath);

            }
        } else {
            // Logged out: the ID line, status badge and copy button are hidden, and the status
            // text is reset.
            userInfoView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            userStatusView.setText("开通会员");
            copyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case. Only the case that matches the view id sets its target
        // class and starts it.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.m_userinfo_ll:
                // Ignored while the copy lock is set, so the entry stays closed for the 500 ms
                // after a copy tap.
                if (isCopying)
                    return;
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    // The login screen opens only when isFastClick(800) returns false.
                    if (!DateUtil.isFastClick(800))
                        DateUtil.showLogin(getActivity());
                }
                break;
            case R.id.m_copy_tv:
                // The lock is set before the copy, and the delayed message 1000 clears it.
                isCopying = true;
                AudioUtils.getInstance(getActivity()).copyText(getActivity(), UserManager.getInstance(getActivity()).userId);
                handler.sendEmptyMessageDelayed(1000, 500);
                break;
            case R.id.m_charge_ll:
                // hasVipStatus picks the target screen. Both ChargeActivity launches pass "index"
                // 0.
                if (hasVipStatus) {
                    intent.setClass(getActivity(), ChargeActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), CharacterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.m_vip_ll:
                intent.setClass(getActivity(), ChargeActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.m_earn_ll:
                intent.setClass(getActivity(), EarnCashActivity.class);
                startActivity(intent);
                break;
            case R.id.m_coupon_ll:
                new CouponDialog(getActivity()).show();
                break;
            case R.id.m_set_ll:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.m_feedback_ll:
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.m_about_ll:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.m_help_ll:
                intent.setClass(getActivity(), AddGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.order_history:
                intent.setClass(getActivity(), BillsActivity.class);
                startActivity(intent);
                break;
            case R.id.refresh_vip_tv:
                // The view stays unclickable until the timer listener's onFinish restores its
                // label and re-enables it. Each tick shows whole seconds left by integer division;
                // for example, 7 500 ms shows "已刷新(7s)".
                refreshVipView.setClickable(false);
                if (refreshTimer == null)
                    refreshTimer = new RefreshCountDownTimer(10 * 1000, 1000);
                refreshTimer.setTickListener(new RefreshCountDownTimer.TickListener() {
                    @Override
                    public void onTick(long timer) {
                        refreshVipView.setText("已刷新(" + (timer / 1000) + "s)");
                    }

                    @Override
                    public void onFinish() {
                        refreshVipView.setText("刷新会员");
                        refreshVipView.setClickable(true);
                    }
                }, "refresh_vip");
                // Asks VipConfigHelper for VIP info with an empty string and a null second
                // argument. The result is not handled in this method.
                VipConfigHelper.getInstance(getActivity())
                        .requestVipInfo("", null);
                break;
        }
    }

    /**
     * Delivered on the main thread for events posted with the "refresh" tag. Each known action
     * maps to a handler message delayed by 1 000 ms, and unknown actions are ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("userinfo")) {
            // "userinfo" queues both 5 and 2, so the status is rebuilt twice, and 5 also closes
            // any login dialog that is showing.
            handler.sendEmptyMessageDelayed(5, 1000);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else if (action.equals("coin")) {
            handler.sendEmptyMessageDelayed(1, 1000);//更新金币数
        } else if (action.equals("ad")) {
            handler.sendEmptyMessageDelayed(3, 1000);
        } else if (action.equals("logining")) {
            handler.sendEmptyMessageDelayed(4, 1000);//登录中，显示
        } else if (action.equals("login_complete")) {
            handler.sendEmptyMessageDelayed(5, 1000);
        } else if (action.equals("hide_logining")) {//过渡和完成登录，销毁
            handler.sendEmptyMessageDelayed(6, 1000);
        }
    }

    /**
     * Loads the avatar off the main thread and sends it back as message 0, where the bitmap is set
     * on avatarView. UserManager is read from the background thread.
     */
    public void loadFaceAvatar() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                Bitmap bitmap = DateUtil.loadBitmap(UserManager.getInstance(getActivity()).avatarUrl);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = bitmap;
                handler.sendMessage(msg);
                return null;
            }
        }.execute();
    }

    public void refreshStatus() {
        // The logged-in branch shows the refresh button and rebuilds the name, the ID line, the
        // avatar and the membership texts.
        if (UserManager.getInstance(getActivity()).isLogin()) {
            refreshVipView.setVisibility(View.VISIBLE);
            CryptographicUtils cryptographicUtils = new CryptographicUtils();
            // Prefers the stored deviceId and falls back to DateUtil.getDeviceId when the stored
            // one is empty.
            if (StringUtil.isEmpty(UserManager.getInstance(getActivity()).deviceId))
                cryptographicUtils.setDeviceId(DateUtil.getDeviceId(getActivity()));
            else
                cryptographicUtils.setDeviceId(UserManager.getInstance(getActivity()).deviceId);

            // Any progress dialog still showing is cancelled and dropped before the views are
            // rebuilt.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // Name priority: a nickname that is neither empty nor the literal text "null", then
            // expireTime, then vipExpire. If all three are empty, the name view keeps its earlier
            // text.
            if (StringUtil.isNotEmpty(UserManager.getInstance(getActivity()).nickname)
                    && !UserManager.getInstance(getActivity()).nickname.equals("null"))
                nameView.setText(UserManager.getInstance(getActivity()).nickname);
            else if (StringUtil.isNotEmpty(UserManager.getInstance(getActivity()).expireTime))
                nameView.setText(UserManager.getInstance(getActivity()).expireTime);
            else if (StringUtil.isNotEmpty(UserManager.getInstance(getActivity()).vipExpire))
                nameView.setText(UserManager.getInstance(getActivity()).vipExpire);
            updateUserView();
            String url = UserManager.getInstance(getActivity()).avatarUrl;
            // The avatar is fetched only for a non-null, non-empty URL that is not the text
            // "null". Otherwise avatarView keeps whatever it showed before.
            if (url != null && !url.isEmpty() && !url.equals("null")) {
                loadFaceAvatar();
            }
            final String expireTime = AppConfig.getInstance(getActivity()).getExpireDate();
            memberType = AppConfig.getInstance(getActivity()).getMemberType();
            vipLevel = AppConfig.getInstance(getActivity()).getVipLevel();
            // Both fields empty is the no-membership state: status text "开通会员" and no badge.
            if (StringUtil.isEmpty(memberType) && StringUtil.isEmpty(vipLevel)) {//未开通的会员
                hasVipStatus = true;
                userStatusView.setText("开通会员");
                tipView.setText("开通会员尊享高级特权");
                statusView.setVisibility(View.GONE);
            } else {
                buyButton.setText("立即开通");
                tipView.setText("开通会员尊享高级特权");
                hasVipStatus = true;
                // vipLevel "1" is the top tier. Any other vipLevel falls to the memberType checks
                // below.
                if (vipLevel.equals("1")) {//超级会员
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("超级会员");
                    userStatusView.setText("超级会员");
                    String vipExpire = AppConfig.getInstance(getActivity()).getVipExpire();
                    // vipExpire needs more than 9 characters: its first four are parsed as a year
                    // and its first ten are shown. An expiry year more than 30 ahead of the
                    // current year, such as 50 ahead, shows the lifetime label. A year 1 ahead
                    // shows "到期时间:" with the first ten characters.
                    if (!StringUtil.isEmpty(vipExpire) && vipExpire.length() > 9) {
                        int vipTime = Integer.parseInt(vipExpire.substring(0, 4));
                        // The current year comes from the clock in epoch seconds, formatted by
                        // DateUtil with the pattern "yyyy".
                        int nowTime = Integer.parseInt(DateUtil.formatedTime((System.currentTimeMillis() / 1000) + "", "yyyy"));
                        if (vipTime - nowTime > 30)
                            tipView.setText("终身超级会员");
                        else
                            tipView.setText("到期时间:" + vipExpire.substring(0, 10));
                    }
                    container.setVisibility(View.GONE);
                    hasVipStatus = true;
                } else {
                    buyButton.setText("立即开通");
                    tipView.setText("开通会员尊享高级特权");
                    // A memberType of "-1" or "0" means no membership. Any other value is treated
                    // as an ordinary member.
                    if ("-1".equals(memberType) || memberType.equals("0")) {//未开通
                        statusView.setVisibility(View.GONE);
                        userStatusView.setText("开通会员");
                        tipView.setText("开通会员尊享高级特权");
                    } else {//普通会员
                        container.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText("普通会员");
                        userStatusView.setText("普通会员");
                        // An empty expireTime shows "-". Otherwise the same rule applies to
                        // expireTime: more than 30 years ahead reads as lifetime, else the first
                        // ten characters are shown followed by "到期".
                        if (StringUtil.isEmpty(expireTime)) {
                            tipView.setText("-");
                        } else {
                            int vipTime = Integer.parseInt(expireTime.substring(0, 4));
                            int nowTime = Integer.parseInt(DateUtil.formatedTime((System.currentTimeMillis() / 1000) + "", "yyyy"));
                            if (vipTime - nowTime > 30)
                                tipView.setText("终身会员");
                            else
                                tipView.setText("到期时间:" + expireTime.substring(0, 10) + "到期");
                            hasVipStatus = true;
                        }
                        container.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Logged out: the login hint, no refresh button, the default texts, and the default
            // avatar set after updateUserView hides the ID line.
            nameView.setText(getActivity().getString(R.string.login_hint));
            refreshVipView.setVisibility(View.GONE);
            CryptographicUtils cryptographicUtils = new CryptographicUtils();
            cryptographicUtils.setDeviceId(DateUtil.getDeviceId(getActivity()));
            hasVipStatus = true;
            buyButton.setText("立即开通");
            tipView.setText("开通会员尊享高级特权");
            updateUserView();
            avatarView.setImageResource(R.drawable.avatar_default);
        }
    }

    /**
     * Drops pending messages 0 to 5 so that delayed events do not reach views once the view is
     * torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    /**
     * Everything happens here rather than in onCreateView. The layout is inflated with the
     * activity's viewpager as the parent for layout params but is not attached, and the fragment
     * joins the bus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_user_center,
                (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        // All view fields must be bound before the refreshStatus call at the end of this method,
        // since that call writes to them.
        rootLayout = rootView.findViewById(R.id.m_root_ll);
        userInfoLayout = rootView.findViewById(R.id.m_userinfo_ll);
        avatarView = rootView.findViewById(R.id.usericon);
        nameView = rootView.findViewById(R.id.m_name_tv);
        statusView = rootView.findViewById(R.id.m_status_tv);
        userInfoView = rootView.findViewById(R.id.m_userinfo_tv);
        copyView = rootView.findViewById(R.id.m_copy_tv);
        chargeLayout= rootView.findViewById(R.id.m_charge_ll);
        userStatusView =rootView.findViewById(R.id.m_user_status_tv);
        tipView = rootView.findViewById(R.id.m_tip_tv);
        buyButton = rootView.findViewById(R.id.m_buy_tv);
        vipLayout = rootView.findViewById(R.id.m_vip_ll);
        earnLayout = rootView.findViewById(R.id.m_earn_ll);
        couponLayout = rootView.findViewById(R.id.m_coupon_ll);
        refreshVipView = rootView.findViewById(R.id.refresh_vip_tv);
        rootView.findViewById(R.id.order_history).setOnClickListener(this);
        rootView.findViewById(R.id.m_earn_coin_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_help_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_set_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_about_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_feedback_ll).setOnClickListener(this);
        container = rootView.findViewById(R.id.container);
        userInfoLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        copyView.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        earnLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        refreshVipView.setOnClickListener(this);
        memberType = AppConfig.getInstance(getActivity()).getMemberType();
        vipLevel = AppConfig.getInstance(getActivity()).getVipLevel();

        // ImmersionBar treats rootLayout as the title bar, uses dark status-bar text and dark
        // navigation icons, and makes the window resize for the soft keyboard.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(rootLayout);
        bar.statusBarDarkFont(true);
        bar.navigationBarDarkIcon(true);
        bar.keyboardEnable(true);
        bar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bar.init();
        refreshStatus();
    }


    /**
     * Returns the tree built in onCreate, so the same view instance is handed back each time the
     * view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * Each time the page is reported visible, the whole status is rebuilt. A hidden report does
     * nothing beyond the superclass call.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible)
            refreshStatus();
    }

    /**
     * Undoes the bus registration made in onCreate and cancels a progress dialog that is still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Like the three methods after it, this delegates to MainThreadPosterHelper with this fragment
     * as the owner, so cancelPending can remove this fragment's pending work.
     */
    @Override
    public boolean post(Runnable runnable) {
        return MainThreadPosterHelper.post(this, runnable);
    }

    @Override
    public void cancelPending() {
        MainThreadPosterHelper.cancelPending(this);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return MainThreadPosterHelper.postDelayed(this, runnable, delayMillis);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return MainThreadPosterHelper.postAtTime(this, runnable, uptimeMillis);
    }
}
