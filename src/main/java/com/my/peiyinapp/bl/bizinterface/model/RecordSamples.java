/*
 * Read-only model of record samples: a list of items, each carrying an id, title, mp3 address and
 * fee, all kept as strings and reachable only through getters.
 */
package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** Record samples: a title, the audio's address and its price in coins. */
public class RecordSamples {
    /**
     * Null until filled; getItems hands out this list itself.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String id;
        private String title;
        private String mp3url;
        private String fee;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMp3url() {
            return mp3url;
        }

        public String getFee() {
            return fee;
        }
    }
}
