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

import java.util.function.Consumer;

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

    public void getRecordSamplesType(RecordSamplesTypeListener listener) {
        fetch("api/samples/types", RecordSamplesType.class, listener::onSuccess, listener::onFail);
    }

    public void getRecordSamplesByType(RecordSamplesListener listener, String type) {
        fetch("api/samples", RecordSamples.class, listener::onSuccess, listener::onFail, "type", type);
    }

    /** The text samples of a type; an empty type is every type. */
    public void getTextSamplesByType(TextSamplesListener listener, String type) {
        fetch("api/textsamples", TextSamples.class, listener::onSuccess, listener::onFail, "type", type);
    }

    /** The answer's data as the type, to ok on the main thread; fail when it can't be had. */
    private static <T> void fetch(String path, final Class<T> type, final Consumer<T> ok, final Runnable fail, String... params) {
        HttpClient.get(path, new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                ok.accept(new Gson().fromJson(answer.getJSONObject("data").toString(), type));
            }

            @Override
            public void onFailure(String message) {
                fail.run();
            }
        }, params);
    }
}
