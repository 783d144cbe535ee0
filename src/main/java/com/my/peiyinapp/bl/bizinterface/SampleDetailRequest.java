/*
 * Fetches one page of real-person samples and passes the answer's data object, as JSON text, to
 * the listener. Failures go to the one-argument onFailed.
 */
package com.my.peiyinapp.bl.bizinterface;

import android.content.Context;

import com.my.peiyinapp.common.callback.FfmpegListener;

import org.json.JSONObject;

/** The real persons' samples from the server; the listener gets them as JSON. */
public class SampleDetailRequest {
    public SampleDetailRequest(Context context) {
    }

    public void requestDetails(String page, final FfmpegListener listener) {
        HttpClient.get("api/real/samples", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                // Throws when data is absent or not an object, which HttpClient turns into a
                // failure.
                listener.onSuccess(answer.getJSONObject("data").toString());
            }

            @Override
            public void onFailure(String message) {
                listener.onFailed(message);
            }
        }, "page", page);
    }
}
