package com.my.peiyinapp.common.core;

import com.my.peiyinapp.bl.db.TTSData;

import java.util.ArrayList;
import java.util.List;

/** The records made since the app started, each once, newest last. */
public class RecordStore {
    private static final RecordStore INSTANCE = new RecordStore();
    private final List<TTSData> records = new ArrayList<>();

    public static RecordStore getInstance() {
        return INSTANCE;
    }

    public synchronized void insert(TTSData data) {
        records.remove(data);
        records.add(data);
    }
}
