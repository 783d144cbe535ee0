/*
 * Wraps a list of samples; the field stays null until something fills it.
 */
package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** The real persons' samples. */
public class AnchorDetails {
    private List<RealSampleInfo> samples;

    public List<RealSampleInfo> getSamples() {
        return samples;
    }
}
