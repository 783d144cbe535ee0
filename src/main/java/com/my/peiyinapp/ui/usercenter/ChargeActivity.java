/*
 * Fetches api/products and caches the price text. It sorts each product into the VIP plans, the
 * SVIP plans or the single upgrade item, then hands all three with the start page index to a
 * ChargeFragment. The fragment is committed at once, and after the next layout pass a coupon saved
 * on disk, if any, is posted on the refresh tag. A failed request only shows the server message
 * and leaves the container empty.
 */
package com.my.peiyinapp.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.R;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.ChargeInfo;
import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.config.ConfigManager;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.ui.fragment.ChargeFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import common.utils.cache.DataCache;

/**
 * Membership purchase: loads the server's products, splits them into the VIP plans, the SVIP
 * plans and the upgrade, and shows them in ChargeFragment on the page the "index" extra names.
 */
public class ChargeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        HttpClient.get("api/products", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                JSONObject data = answer.getJSONObject("data");
                // getString throws when priceText is missing, which ends onSuccess before any
                // product is shown.
                DataCache.put(ChargeActivity.this, ConfigManager.KEY_PRICE_TEXT, data.getString("priceText"));
                showProducts(data.getJSONArray("products"));
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(ChargeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProducts(JSONArray products) throws Exception {
        ArrayList<ChargeInfo> vips = new ArrayList<>();
        ArrayList<ChargeInfo> svips = new ArrayList<>();
        ChargeInfo upsvip = null;
        Gson gson = new Gson();
        // An id containing "upsvip" wins over the type, then type "1" means VIP and any other type
        // means SVIP. For example, vip_m (type 1), svip_y (type 2) and upsvip_x (type 2) give one
        // VIP plan, one SVIP plan and upsvip_x as the upgrade.
        for (int i = 0; i < products.length(); i++) {
            ChargeInfo info = gson.fromJson(products.getJSONObject(i).toString(), ChargeInfo.class);
            if (info.productId.contains("upsvip")) {
                // Only one upgrade is kept: a later match replaces an earlier one, and with no
                // match it stays null.
                upsvip = info;
            } else if ("1".equals(info.productType)) {
                vips.add(info);
            } else {
                svips.add(info);
            }
        }
        Bundle args = new Bundle();
        args.putSerializable("vips", vips);
        args.putSerializable("svips", svips);
        args.putSerializable("upsvip", upsvip);
        // The page to open comes from the "index" extra, or 0 when that is absent.
        args.putInt("index", getIntent().getIntExtra("index", 0));
        ChargeFragment fragment = new ChargeFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        // The pages are made when the pager is first laid out; the coupon goes to them after that.
        final View container = findViewById(R.id.fragment_container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at its first call, so the coupon is posted only once despite later
                // layouts.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                postHeldCoupon();
            }
        });
    }

    private void postHeldCoupon() {
        File coupon = new File(StoragePaths.getCouponPath());
        try {
            // Without a coupon file nothing is posted and no message is shown.
            if (coupon.exists()) {
                RefreshEvent event = new RefreshEvent("coupon_get");
                event.coupon = new Gson().fromJson(new String(Files.readAllBytes(coupon.toPath()), "UTF-8"), CouponInfos.class);
                RxBus.get().post("refresh", event);
            }
        } catch (IOException e) {
            Toast.makeText(this, "优惠券读取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
