/*
 * Gives screens the stored videos as LiveData and passes deletions on to a VideoRepository. The
 * LiveData is fetched once in the constructor and returned on every call, so everything observing
 * this view model shares one stream.
 */
package com.dravanex.videofacebook.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.repository.VideoRepository;

import java.util.List;

public class VideoViewModel extends AndroidViewModel {

    private VideoRepository videoRepository;
    private LiveData<List<Video>> videos;

    public VideoViewModel(@NonNull Application application) {
        super(application);
        videoRepository = new VideoRepository(application);
        videos = videoRepository.getVideos();
    }

    public LiveData<List<Video>> getVideos() {
        return videos;
    }

    public void deleteVideo(Video video) {
        videoRepository.deleteVideo(video);
    }
}
