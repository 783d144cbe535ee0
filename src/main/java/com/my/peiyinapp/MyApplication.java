package com.my.peiyinapp;

import android.app.Application;
import android.content.Context;

import com.my.peiyinapp.common.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        shipSampleMusic();
    }

    /** Copies the background track of the record samples into the storage folder, once. */
    private void shipSampleMusic() {
        File music = new File(StoragePaths.getBasePath() + "samplebgm.mp3");
        if (!music.exists()) {
            try (InputStream in = getResources().openRawResource(R.raw.samplebgm)) {
                Files.copy(in, music.toPath());
            } catch (IOException e) {
                android.util.Log.w("MyApplication", "no sample music", e);
            }
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
