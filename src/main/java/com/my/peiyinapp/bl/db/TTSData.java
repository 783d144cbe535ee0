package com.my.peiyinapp.bl.db;

import com.my.peiyinapp.common.utils.StoragePaths;

import java.io.Serializable;

/**
 * A record: dubbed (type 1), recorded (3) or a bought sample (5); its files, its cloud copy
 * (uploadId and the urls), and what it costs.
 */
public class TTSData implements Serializable {
    /** Row id in the database. */
    public int ID;
    public long uploadId;
    public int type;
    public String title;
    public String desc;
    public String text;
    public int textLength;
    public String voiceName;
    public String anchorid;
    public String authorid;
    public String bgMusicName;
    public String time;
    public String filetime;
    public long duration;
    public String rawPcmFileName;
    public String mixPcmFileName;
    public String mp3worksName;
    public String ossMp3Url;
    public String ossLrcUrl;
    public String shareUrl;
    public String iconurl;
    public int fee;
    public int coins;
    public boolean isVip;
    public boolean isCash;
    public boolean mp3Purchased;
    public String orderId;
    public int status;
    public int ischeck;
    public int checkstatus;

    /** Where the record's mp3 is exported. */
    public String getMp3worksPath() {
        return StoragePaths.getBasePath() + "works/" + mp3worksName;
    }
}
