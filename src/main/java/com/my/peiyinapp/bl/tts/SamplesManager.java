package com.my.peiyinapp.bl.tts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamples;
import com.my.peiyinapp.bl.bizinterface.model.RecordSamplesType;
import com.my.peiyinapp.bl.bizinterface.model.TextSamples;

import org.json.JSONObject;

/** The server's samples; listeners hear on the main thread. */
public class SamplesManager {
    public interface TextSamplesListener {
        void onSuccess(TextSamples result);

        void onFail();
    }

    public interface RecordSamplesTypeListener {
        void onSuccess(RecordSamplesType result);

        void onFail();
    }

    public interface RecordSamplesListener {
        void onSuccess(RecordSamples result);

        void onFail();
    }

    private static final SamplesManager INSTANCE = new SamplesManager();

    public static SamplesManager instance() {
        return INSTANCE;
    }

    /** Whether text samples can be fetched now: the device is online. */
    public boolean getTextSamples() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void getRecordSamplesType(final RecordSamplesTypeListener listener) {
        HttpClient.get("api/samples/types", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                listener.onSuccess(new Gson().fromJson(answer.getJSONObject("data").toString(), RecordSamplesType.class));
            }

            @Override
            public void onFailure(String message) {
                listener.onFail();
            }
        });
    }

    public void getRecordSamplesByType(final RecordSamplesListener listener, String type) {
        HttpClient.get("api/samples", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                listener.onSuccess(new Gson().fromJson(answer.getJSONObject("data").toString(), RecordSamples.class));
            }

            @Override
            public void onFailure(String message) {
                listener.onFail();
            }
        }, "type", type);
    }

    /** The text samples of a type; an empty type is every type. */
    public void getTextSamplesByType(final TextSamplesListener listener, String type) {
        HttpClient.get("api/textsamples", new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                listener.onSuccess(new Gson().fromJson(answer.getJSONObject("data").toString(), TextSamples.class));
            }

            @Override
            public void onFailure(String message) {
                listener.onFail();
            }
        }, "type", type);
    }
}
