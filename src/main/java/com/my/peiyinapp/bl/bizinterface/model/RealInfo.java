package com.my.peiyinapp.bl.bizinterface.model;

import java.io.Serializable;

/** A real-person dubbing order: the voice chosen and the order's own fields. */
public class RealInfo implements Serializable {
    public String id;
    public String anchorid;
    public String anchorname;
    public String anchorprice;
    public String anchorPic;
    public String sampleurl;
    public String samplename;
    public String text;
    public String status;
}
