package com.my.peiyinapp.bl.rxbus;

import com.my.peiyinapp.bl.bizinterface.model.CouponInfos;
import com.my.peiyinapp.bl.bizinterface.model.CloudDetails;
import com.my.peiyinapp.bl.bizinterface.model.Mp3Info;
import com.my.peiyinapp.bl.db.TTSData;

import java.util.List;

/**
 * Posted on the "refresh" tag: action names what happened, the other fields carry its data.
 */
public class RefreshEvent {
    public String action;
    public int type;
    public int index;
    public int position;
    public int code;
    public CouponInfos coupon;
    /** update_audio: the file picked, and its kind ("txt", "video"). */
    public Mp3Info mp3Info;
    public String fileType;
    /** loadcloud: the user's records on the server; loadworks: the user's works. */
    public List<CloudDetails> details;
    public TTSData data;

    public RefreshEvent(String action) {
        this.action = action;
    }

    public CouponInfos getCoupon() {
        return coupon;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }

    public String getType() {
        return fileType;
    }

    public List<CloudDetails> getCloudList() {
        return details;
    }

    public List<CloudDetails> getWorks() {
        return details;
    }

    public TTSData getData() {
        return data;
    }

    public TTSData getTtsData() {
        return data;
    }
}
