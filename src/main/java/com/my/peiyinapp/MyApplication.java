/*
 * On start, keeps itself as a static context, then copies two bundled audio resources into storage
 * if their files are missing. getContext and getAppContext both return that same instance, which
 * is null until onCreate has run.
 */
package com.my.peiyinapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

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
        ship(R.raw.samplebgm, StoragePaths.getBasePath() + "samplebgm.mp3");
        ship(R.raw.diamond, StoragePaths.getDownloadDir() + "diamond.mp3");
    }

    /**
     * Copies music the app ships into the storage folder, once: the record samples' background
     * track and the free background music.
     */
    private void ship(int rawId, String path) {
        File music = new File(path);
        // An existing file is left as it is, so a copy happens only on a start where the file is
        // absent; a failed copy is only logged and does not stop start-up.
        if (!music.exists()) {
            try (InputStream in = getResources().openRawResource(rawId)) {
                Files.copy(in, music.toPath());
            } catch (IOException e) {
                Log.w("MyApplication", "no sample music", e);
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
