/*
 * Asks the server for one order by id and passes data.state to the listener, or the failure
 * message tagged "order"; the context is not used.
 */
package com.my.peiyinapp.bl.bizinterface;

import android.content.Context;

import com.my.peiyinapp.common.callback.FfmpegListener;

import org.json.JSONObject;

/** The state of an order: "2" paid, "1" unpaid. */
public class OrderApi {
    public OrderApi(Context context) {
    }

    public void queryOrder(String orderId, final FfmpegListener listener) {
        HttpClient.get("api/order", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                // A missing data or state throws, which HttpClient reports as a failure.
                listener.onSuccess(answer.getJSONObject("data").getString("state"));
            }

            @Override
            public void onFailure(String message) {
                listener.onFailed(message, "order");
            }
        }, "orderId", orderId);
    }
}
