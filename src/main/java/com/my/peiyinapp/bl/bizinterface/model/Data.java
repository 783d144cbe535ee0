package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** The user's real-person orders. */
public class Data {
    public List<RealInfo> order;
}
