package com.my.peiyinapp.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyinapp.bl.bizinterface.model.BgMusics;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;

import org.json.JSONObject;

import java.util.List;

/**
 * The background music list from the server, kept in a cache file; not on the main thread. When
 * the server can't be reached the cached list is used.
 */
public class MusicDataSource {
    public interface MusicDataCallback {
        void onSuccess(List<BgMusics.ItemsBean> items);

        void onError();
    }

    private BgMusics cached;

    /** refresh false: a list already loaded here is used again. */
    public void fetchMusicList(boolean refresh, MusicDataCallback callback, Context context) {
        if (refresh || cached == null) {
            try {
                String data = new JSONObject(HttpClient.read(HttpClient.url("api/musics"))).getJSONObject("data").toString();
                StorageTasks.save(cachePath(), data, false);
                cached = new Gson().fromJson(data, BgMusics.class);
            } catch (Exception e) {
                loadCache(context);
            }
        }
        if (cached == null) {
            callback.onError();
        } else {
            callback.onSuccess(cached.getItems());
        }
    }

    /** Reads the list last fetched, when there is one. */
    public void loadCache(Context context) {
        if (StorageTasks.exists(cachePath())) {
            cached = new Gson().fromJson(StorageTasks.readText(cachePath()), BgMusics.class);
        }
    }

    private static String cachePath() {
        return StoragePaths.getBasePath() + "bg_musics.json";
    }
}
