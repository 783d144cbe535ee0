/*
 * Mirrors the music list JSON that MusicDataSource reads with Gson: categories, each with an id, a
 * name and its pieces.
 */
package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** Background music by category. */
public class BgMusics {
    /**
     * Null when the JSON has no items key, since Gson leaves absent fields unset.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One category. getItem returns the list itself, so a change made through it changes the
     * category.
     */
    public static class ItemsBean {
        private String typeid;
        private String typename;
        private List<ItemBean> item;

        public String getTypeid() {
            return typeid;
        }

        public String getTypename() {
            return typename;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        /** A piece of music: size in MB, score its price in coins; a raw url is music the app ships. */
        public static class ItemBean {
            /**
             * DownloadManage.getTask looks tasks up by this id.
             */
            private String id;
            private String name;
            private String score;
            /**
             * Kept as text; DownloadManage parses a task's size as megabytes, so "2" means
             * 2,097,152 bytes.
             */
            private String size;
            private String url;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
