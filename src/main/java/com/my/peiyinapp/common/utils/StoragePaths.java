package com.my.peiyinapp.common.utils;

import com.my.peiyinapp.MyApplication;

import java.io.File;

/** Where the app keeps its files: under its external files folder. */
public class StoragePaths {
    public static String getBasePath() {
        File dir = MyApplication.getContext().getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Where music is downloaded. */
    public static String getDownloadDir() {
        File dir = new File(getBasePath() + "download/");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The segments of the recording under way. */
    public static String getTempDir() {
        File dir = new File(getBasePath() + "temp/");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Where videos are saved for extraction. */
    public static String getDir() {
        File dir = new File(getBasePath() + "extract/");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The real persons' samples as last loaded. */
    public static String getSampleDetailPath() {
        return getBasePath() + "sample_details.json";
    }

    /** The coupon the user claimed; the file exists while the coupon is usable. */
    public static String getCouponPath() {
        return getBasePath() + "coupon.json";
    }
}
