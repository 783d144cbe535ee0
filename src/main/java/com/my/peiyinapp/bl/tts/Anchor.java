/*
 * Voice model read from data: an icon resource name and a detail holding the voice's id, name,
 * flags and price. getIcon resolves the name to a drawable id at run time.
 */
package com.my.peiyinapp.bl.tts;

import com.my.peiyinapp.MyApplication;

/** A voice that dubs text; price is in coins per 1000 characters. */
public class Anchor {
    private String icon;
    private Detail detail;

    /** The voice's picture, or -1 when the app has none. */
    public int getIcon() {
        // getIdentifier returns 0 when no drawable has that name; it becomes -1 here.
        int id = MyApplication.getContext().getResources().getIdentifier(icon, "drawable", MyApplication.getContext().getPackageName());
        return id == 0 ? -1 : id;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        private Info anchor;

        public Info getAnchor() {
            return anchor;
        }
    }

    public static class Info {
        private String id;
        private String name;
        private String issvip;
        private String issrt;
        /**
         * Package-private so AnchorManager can read it without a getter.
         */
        int price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIssvip() {
            return issvip;
        }

        public String getIssrt() {
            return issrt;
        }
    }
}
