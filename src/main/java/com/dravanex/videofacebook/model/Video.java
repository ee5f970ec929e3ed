/*
 * Carries one video through the app. Crawl tasks fill in the HD, SD and audio links with their
 * size texts. MainActivity and the download service pass it whole in intents as a Serializable.
 * Room stores it as a row of the video table once it is downloaded. Each field is a private column
 * with a plain getter and setter.
 */
package com.dravanex.videofacebook.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A video's download links and sizes as the crawl tasks found them; once downloaded, also the
 * local file's path and its duration in milliseconds. Stored by Room in the video table.
 */
@Entity(tableName = "video")
public class Video implements Serializable {

    /**
     * Stays 0 on a new object until Room assigns the next id on insert; the DAO's newest-first
     * order relies on these growing ids.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String url;
    /**
     * Null when no HD link was found; MainActivity then leaves HD out of its choices.
     */
    private String hd;
    /**
     * A size as display text, such as 8.00 MB, not a byte count.
     */
    private String hd_size;
    private String sd;
    private String sd_size;
    private String audio;
    private String audio_size;
    /**
     * The downloaded file's path; VideoGridAdapter loads the thumbnail from it.
     */
    private String path;
    /**
     * Milliseconds; 0 unless a duration was set.
     */
    private long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getHd_size() {
        return hd_size;
    }

    public void setHd_size(String hd_size) {
        this.hd_size = hd_size;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getSd_size() {
        return sd_size;
    }

    public void setSd_size(String sd_size) {
        this.sd_size = sd_size;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio_size() {
        return audio_size;
    }

    public void setAudio_size(String audio_size) {
        this.audio_size = audio_size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
