/*
 * Room access to the video table: insert and delete one Video row at a time, and a query whose
 * LiveData sends the whole list, newest id first, again after each change.
 */
package com.dravanex.videofacebook.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.dravanex.videofacebook.model.Video;

import java.util.List;

@Dao
public interface VideoDao {

    @Insert
    void insertVideo(Video video);

    @Delete
    void deleteVideo(Video video);

    /**
     * Newest download first.
     */
    @Query("SELECT * FROM video ORDER BY id DESC")
    LiveData<List<Video>> getVideos();
}
