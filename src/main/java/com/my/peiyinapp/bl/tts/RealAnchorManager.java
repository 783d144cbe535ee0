package com.my.peiyinapp.bl.tts;

import com.google.gson.Gson;
import com.my.peiyinapp.bl.bizinterface.model.AnchorDetails;
import com.my.peiyinapp.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyinapp.common.utils.StoragePaths;
import com.my.peiyinapp.common.utils.StorageTasks;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** The real persons' samples, kept once loaded; read back from their file when the app starts again. */
public class RealAnchorManager {
    private static final RealAnchorManager INSTANCE = new RealAnchorManager();
    private AnchorDetails details;

    public static RealAnchorManager instance() {
        return INSTANCE;
    }

    public void setSampleDetails(AnchorDetails details) {
        this.details = details;
    }

    public AnchorDetails getSample() {
        if (details == null && StorageTasks.exists(StoragePaths.getSampleDetailPath())) {
            details = new Gson().fromJson(StorageTasks.readText(StoragePaths.getSampleDetailPath()), AnchorDetails.class);
        }
        return details;
    }

    /** The samples of a kind; all when the kind is empty. */
    public List<RealSampleInfo> getSamplesByType(String type) {
        List<RealSampleInfo> samples = new ArrayList<>();
        for (RealSampleInfo sample : getSample().getSamples()) {
            if (StringUtil.isEmpty(type) || type.equals(sample.type)) {
                samples.add(sample);
            }
        }
        return samples;
    }
}
