package com.my.peiyinapp.bl.exportshare;

/** What exports and shares report back. */
public class BaseShareExportVoiceDataManage {
    public interface ExportCallback {
        void onSuccess();

        void onError(String message);
    }
}
