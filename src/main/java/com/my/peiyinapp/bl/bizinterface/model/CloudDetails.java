package com.my.peiyinapp.bl.bizinterface.model;

import java.io.Serializable;

/** A record or work kept on the server. status "1" is withdrawn. */
public class CloudDetails implements Serializable {
    public String id;
    public String title;
    public String description;
    public String audiourl;
    public String shareurl;
    public String lrcurl;
    public String iconurl;
    public String fee;
    public String status;
    public String ischeck;
    public String checkstatus;
}
