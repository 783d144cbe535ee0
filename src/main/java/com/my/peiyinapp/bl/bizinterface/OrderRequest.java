/*
 * Requests one page of the signed-in user's orders, taking the user id from UserManager. The
 * answer's data array is wrapped under "order" and passed on as text.
 */
package com.my.peiyinapp.bl.bizinterface;

import android.content.Context;

import com.my.peiyinapp.bl.bizinterface.model.RealInfo;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.common.callback.FfmpegListener;

import org.json.JSONObject;

/** The signed-in user's real-person orders; the listener gets {"order": [...]}. */
public class OrderRequest {
    private final Context context;

    public OrderRequest(Context context) {
        this.context = context;
    }

    public void request(String page, RealInfo filter, final FfmpegListener listener) {
        HttpClient.get("api/orders", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                // data must be an array; anything else throws and becomes a failure.
                listener.onSuccess(new JSONObject().put("order", answer.getJSONArray("data")).toString());
            }

            @Override
            public void onFailure(String message) {
                // Failures reach the listener tagged "orders".
                listener.onFailed(message, "orders");
            }
        }, "userId", UserManager.getInstance(context).userId, "page", page);
    }
}
