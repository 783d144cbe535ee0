package com.my.peiyinapp.bl.bizinterface.model;

/** The server's answer to a share link: where its video is. */
public class VideoParseInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
