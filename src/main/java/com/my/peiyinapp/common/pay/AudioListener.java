/*
 * One shared instance keeps a running count in DataCache: each record() call reads the stored
 * record_uses value, starting from 0 when absent, and writes it back one higher.
 */
package com.my.peiyinapp.common.pay;

import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.bl.db.TTSData;

import common.utils.cache.DataCache;

/** Counts the uses of records that are not members' (key "record_uses"). */
public class AudioListener {
    private static final AudioListener INSTANCE = new AudioListener();

    public static AudioListener getInstance() {
        return INSTANCE;
    }

    public void record(TTSData data) {
        int uses = (Integer) DataCache.get(MyApplication.getContext(), "record_uses", 0);
        DataCache.put(MyApplication.getContext(), "record_uses", uses + 1);
    }
}
