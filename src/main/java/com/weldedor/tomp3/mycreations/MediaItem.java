package com.weldedor.tomp3.mycreations;

/**
 * One exported audio file: its path and its duration in milliseconds.
 */
public class MediaItem {

    String path;
    long duration;

    public MediaItem(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
