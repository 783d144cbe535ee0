package com.mingyang.jni.curl.utils;

/**
 * Stand-in for a native library (not served) that signs the app's requests with the device id:
 * it only keeps the id it is given.
 */
public class CryptographicUtils {
    private static String deviceId;

    public void setDeviceId(String id) {
        deviceId = id;
    }
}
