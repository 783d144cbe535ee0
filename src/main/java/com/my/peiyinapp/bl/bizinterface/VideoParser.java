package com.my.peiyinapp.bl.bizinterface;

import android.content.Context;

import com.my.peiyinapp.common.callback.FfmpegListener;

import org.json.JSONObject;

/** Asks the server where a share link's video is; the listener gets the answer's JSON. */
public class VideoParser {
    public VideoParser(Context context) {
    }

    public void parse(String link, final FfmpegListener listener) {
        HttpClient.get("api/parse", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) {
                listener.onSuccess(answer.toString());
            }

            @Override
            public void onFailure(String message) {
                listener.onFailed(message, "parse");
            }
        }, "link", link.trim());
    }
}
