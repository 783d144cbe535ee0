package com.my.peiyinapp.bl.bizinterface.model;

/** A media or text file the user picked: its path (url), names, shown size and duration (ms). */
public class Mp3Info {
    private final String url;
    private final String fileName;
    private final String fileSize;
    private final long duration;

    public Mp3Info(String url, String fileName, String fileSize, long duration) {
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }
}
