package com.my.peiyinapp.bl.bizinterface.model;

import java.util.List;

/** Sample texts to dub; name is the text itself. */
public class TextSamples {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        public String id;
        public String name;
        public String type;
    }
}
