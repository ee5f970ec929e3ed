package com.dravanex.videofacebook.repository;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.dravanex.videofacebook.dao.VideoDao;
import com.dravanex.videofacebook.database.VideoDatabase;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.util.Logger;

import java.io.File;
import java.util.List;

/**
 * Gives the rest of the app access to the VideoDao obtained from VideoDatabase. Reads return the
 * DAO's LiveData directly, while insertVideo and deleteVideo each start an AsyncTask so the DAO
 * write runs off the main thread. Deleting removes the video's file from disk before removing its
 * row.
 */
public class VideoRepository {

    private final String TAG = VideoRepository.class.getSimpleName();
    private VideoDao videoDao;

    public VideoRepository(Application application) {
        videoDao = VideoDatabase.getDatabase(application).videoDao();
    }

    public void insertVideo(Video video) {
        new insertVideoTask(videoDao).execute(video);
    }

    public void deleteVideo(Video video) {
        new deleteVideoTask(videoDao).execute(video);
    }

    public LiveData<List<Video>> getVideos() {
        return videoDao.getVideos();
    }

    private class insertVideoTask extends AsyncTask<Video, Void, Void> {
        VideoDao dao;

        insertVideoTask(VideoDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Video... videos) {
            // Only the first argument is used; each execute call here passes exactly one video.
            dao.insertVideo(videos[0]);
            return null;
        }
    }

    private class deleteVideoTask extends AsyncTask<Video, Void, Void> {
        VideoDao dao;

        public deleteVideoTask(VideoDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Video... videos) {
            // A file that is missing or cannot be deleted is logged at most; the row below is
            // deleted regardless.
            try {
                File file = new File(videos[0].getPath());
                if (file.exists()) file.delete();
            }catch (Exception e){
                Logger.d(TAG,"Delete file : " + e.toString());
            }
            dao.deleteVideo(videos[0]);
            return null;
        }
    }
}
