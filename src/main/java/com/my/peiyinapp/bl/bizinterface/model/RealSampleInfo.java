package com.my.peiyinapp.bl.bizinterface.model;

import java.io.Serializable;

/** A real person's dubbing sample: the voice, its price, picture, sample audio and kind. */
public class RealSampleInfo implements Serializable {
    public String id;
    public String anchorname;
    public String price;
    public String icon;
    public String sampleurl;
    public String name;
    public String type;
}
