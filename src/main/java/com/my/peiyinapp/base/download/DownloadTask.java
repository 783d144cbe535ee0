package com.my.peiyinapp.base.download;

/** A music download: where from, where to, and how far it got. */
public class DownloadTask {
    public enum Status {
        Waiting, Downloading, Finished, Error
    }

    public enum TaskFrom {
        Net, Raw
    }

    public String id;
    public int score;
    public String localPath;
    public String url;
    public String name;
    public String size;
    public Status status = Status.Waiting;
    public TaskFrom taskFrom = TaskFrom.Net;
    /** For music the app ships: which one. */
    public int rawId;
    public float progress;
}
