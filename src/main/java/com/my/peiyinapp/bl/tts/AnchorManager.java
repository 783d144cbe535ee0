/*
 * Loads the voice list once, on the first instance() call, from a raw JSON resource, and answers
 * lookups and prices by walking that list.
 */
package com.my.peiyinapp.bl.tts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyinapp.MyApplication;
import com.my.peiyinapp.R;

import java.io.InputStreamReader;
import java.util.List;

/** The voices the app ships (res/raw/anchors.json). */
public class AnchorManager {
    private static AnchorManager instance;
    private final List<Anchor> anchors;

    private AnchorManager() {
        anchors = new Gson().fromJson(new InputStreamReader(MyApplication.getContext().getResources().openRawResource(R.raw.anchors)),
                new TypeToken<List<Anchor>>() { }.getType());
    }

    public static synchronized AnchorManager instance() {
        if (instance == null) {
            instance = new AnchorManager();
        }
        return instance;
    }

    /** {coins} a text of that length costs with the voice (by id or name); null for an unknown voice. */
    public int[] getAnchorPriceById(String id, int textLength) {
        Anchor anchor = getAnchorByName(id);
        // Charges per started 1000 characters, at least one: e.g. 2500 characters at price 3 gives
        // (2500+999)/1000 = 3 blocks, 9 coins; 0 characters still costs 3.
        return anchor == null ? null : new int[]{anchor.getDetail().getAnchor().price * Math.max(1, (textLength + 999) / 1000)};
    }

    public Anchor getAnchorByName(String name) {
        for (Anchor anchor : anchors) {
            Anchor.Info info = anchor.getDetail().getAnchor();
            // The first voice whose name or id equals the argument wins.
            if (info.getName().equals(name) || info.getId().equals(name)) {
                return anchor;
            }
        }
        return null;
    }
}
