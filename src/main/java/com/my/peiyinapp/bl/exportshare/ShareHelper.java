/*
 * Shares a record through DateUtil.shareLink with its title and icon, using the share url and
 * falling back to the mp3 url when that is empty. Each getInstance returns a new, stateless
 * helper.
 */
package com.my.peiyinapp.bl.exportshare;

import android.app.Activity;
import android.content.Context;

import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.util.helper.DateUtil;
import com.my.utils.strings.StringUtil;

/** Shares a record's link through the system's share sheet. */
public class ShareHelper {
    private ShareHelper() {
    }

    public static ShareHelper getInstance(Context context) {
        return new ShareHelper();
    }

    public void share(TTSData data, String from, int flag, Activity activity) {
        DateUtil.shareLink(activity, StringUtil.isEmpty(data.shareUrl) ? data.ossMp3Url : data.shareUrl, data.title, data.iconurl);
    }
}
