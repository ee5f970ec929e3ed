/*
 * A plain holder for one downloadable form of a video: its link, resolution label and size, all
 * kept as strings exactly as given, with no parsing or checks. The empty constructor and the
 * setters let the fields be filled one at a time.
 */
package com.dravanex.videofacebook.model;

public class VideoCrawInfo {

    private String downloadLink;
    private String resolution;
    private String size;

    public VideoCrawInfo() {
    }

    public VideoCrawInfo(String downloadLink, String resolution, String size) {
        this.downloadLink = downloadLink;
        this.resolution = resolution;
        this.size = size;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
