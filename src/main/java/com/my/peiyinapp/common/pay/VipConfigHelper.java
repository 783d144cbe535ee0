package com.my.peiyinapp.common.pay;

import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.peiyinapp.common.config.AppConfig;
import com.my.utils.strings.StringUtil;

import org.json.JSONObject;

import java.util.concurrent.Future;

/**
 * Asks the server for the user's membership and coins, keeps them in AppConfig and posts
 * "userinfo" on the refresh tag.
 */
public class VipConfigHelper {
    public interface Callback {
        void onResult(boolean success);
    }

    private static Future<?> pending;
    private final Context context;

    private VipConfigHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VipConfigHelper getInstance(Context context) {
        return new VipConfigHelper(context);
    }

    /** userId empty: the signed-in user. */
    public void requestVipInfo(String userId, final Callback callback) {
        String id = StringUtil.isEmpty(userId) ? UserManager.getInstance(context).userId : userId;
        pending = HttpClient.get("api/vipinfo", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) {
                AppConfig.getInstance().saveVipInfo(answer.optJSONObject("data"));
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }, "userId", id);
    }

    /** Drops a request still on its way, once the status has been refreshed. */
    public static void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }
}
