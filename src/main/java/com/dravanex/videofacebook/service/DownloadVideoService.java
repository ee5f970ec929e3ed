/*
 * Runs one video download per incoming intent. It reads the url and serialized Video extras, posts
 * a silent notification, and issues a Retrofit GET split into a base host and a relative path. The
 * response body is streamed on a separate thread into a timestamp-named file in the configured
 * folder, and notification id 0 is updated with percent progress. After the copy, the file's
 * duration is read, the Video gets its path and duration and is stored through VideoRepository, a
 * local progress_update broadcast is sent, and the notification shows the file name. The
 * notification fields are assigned in onHandleIntent before they are read by the callback and the
 * download thread.
 */
package com.dravanex.videofacebook.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.api.RetrofitInterface;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.repository.VideoRepository;
import com.dravanex.videofacebook.util.ConfigUtils;
import com.dravanex.videofacebook.util.Logger;
import com.dravanex.videofacebook.util.StringUtils;
import com.dravanex.videofacebook.util.UriUtils;
import com.dravanex.videofacebook.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadVideoService extends IntentService {
    private String TAG = DownloadVideoService.class.getSimpleName();
    /**
     * Built once per intent in onHandleIntent and reused by updateNotification and
     * onDownloadComplete, so each update replaces notification id 0 rather than posting a new one.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private VideoRepository videoRepository;

    /**
     * IntentService needs a name for its worker thread; onHandleIntent runs there, one intent at a
     * time.
     */
    public DownloadVideoService() {
        super("Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras are required: url is parsed into a URL later, and video is filled in and
        // saved once the file is written.
        String url = intent.getStringExtra("url");
        Video video = (Video) intent.getSerializableExtra("video");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //create a notification channel (needed for Android Oreo+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "id" must match the id given to the builder below; sound, lights and
            // vibration are off so frequent progress updates stay quiet.
            String name = "an";
            String desc = "no sound";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("id", name, importance);
            mChannel.setDescription(desc);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        //create a Notification builder and call notify() to post to the status bar
        notificationBuilder = new NotificationCompat.Builder(this, "id")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.mess_notification))
                .setDefaults(0)
                .setAutoCancel(true);

        // Posting id 0 here is what updateNotification overwrites and what onDownloadComplete
        // cancels and reposts.
        notificationManager.notify(0, notificationBuilder.build());
        videoRepository = new VideoRepository(getApplication());
        try {
            // Only the request is enqueued here, so onHandleIntent returns at once and the
            // transfer goes on in Retrofit's callback and a separate thread. Only a malformed url
            // is caught at this point.
            initRetrofit(url, video);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Url error: " + e.toString());
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if onHandleIntent never ran.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        Logger.d(TAG, "Stop service");
    }

    private void initRetrofit(String url, final Video video) throws MalformedURLException {
        URL parsedUrl = new URL(url);
        String urlVideo = url.substring(url.indexOf(parsedUrl.getHost()) + parsedUrl.getHost().length() + 1, url.length());
        // Any protocol other than https, in any letter case, falls back to http.
        String scheme = "https".equalsIgnoreCase(parsedUrl.getProtocol()) ? "https://" : "http://";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(scheme + parsedUrl.getHost() + "/")
                .build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        Call<ResponseBody> request = retrofitInterface.downloadVideo(urlVideo);
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                try {
                    // The body is read on a new thread because Retrofit delivers onResponse on the
                    // Android main thread, where blocking stream reads are not allowed.
                    Thread downloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // response.body() is null for a non-2xx response, so downloadVideo
                                // throws and this catch cancels the notification.
                                downloadVideo(response.body(), url, video);
                            } catch (Exception e) {
                                Logger.e(TAG, "Thread download file : " + e.toString());
                                notificationManager.cancelAll();
                            }
                        }
                    });

                    downloadThread.start();
                } catch (Exception e) {
                    Logger.e(TAG, "Error download file: " + e.toString());
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.e(TAG, "Download error : " + t.toString());
                notificationManager.cancelAll();
            }
        });
    }

    private void downloadVideo(ResponseBody body, String url, Video video) throws IOException {
        // Chunks of 4096 bytes are read from an 8192-byte buffered stream; total counts the bytes
        // copied so far.
        byte data[] = new byte[4096];
        long total = 0;
        int count;
        double progress;
        // contentLength() is -1 when the server sends no length, which turns off progress updates
        // in the loop below.
        long filesize = body.contentLength();
        InputStream input = new BufferedInputStream(body.byteStream(), 8192);
        // The current time in milliseconds is the base name, so two downloads collide only if
        // started in the same millisecond.
        String filename = String.valueOf(System.currentTimeMillis());
        File folder = new File(ConfigUtils.getInstance(this).getFolder());
        // An empty configured folder means none is set yet, so Utils.checkFolder is asked to set
        // one and the path is read again. Otherwise a missing folder is created one level deep,
        // since mkdir does not create parents.
        if (folder.getPath().isEmpty()) {
            Utils.checkFolder(this);
            String folderPath = ConfigUtils.getInstance(this).getFolder();
            folder = new File(folderPath);
        } else {
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
        String extension = StringUtils.getMimeType(url);
        // The extension is the MIME type's part after the slash, e.g. video/mp4 gives
        // <millis>.mp4; with no slash, indexOf returns -1 and the whole string is used.
        String realName = filename + "." + extension.substring(extension.indexOf("/") + 1, extension.length());
        File fileOutput = new File(folder, realName);
        if (!fileOutput.exists()) {
            fileOutput.createNewFile();
        }
        OutputStream output = new FileOutputStream(fileOutput);
        try {
            boolean complete = false;
            // complete becomes true only after at least one chunk is read, so an empty body
            // reports downloadComplete as false.
            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent of bytes read: 2048 of 8192 gives 25.0, cast to 25 for the notification.
                progress = (double) total * 100 / filesize;
                if (filesize > 0) updateNotification((int) progress);
                output.write(data, 0, count);
                complete = true;
            }
            // Reached only when the loop ends normally; an IOException during the copy skips it,
            // and the finally block still closes both streams.
            onDownloadComplete(complete, fileOutput.getAbsolutePath(), realName, video);
            output.flush();
        } finally {
            output.close();
            input.close();
        }
    }

    /**
     * progress is expected in 0..100 to match the max of 100; reposting id 0 replaces the earlier
     * notification.
     */
    private void updateNotification(int progress) {
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("Downloaded: " + progress + "%");
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Local broadcast with action progress_update; receivers in the same process read
     * downloadComplete and path.
     */
    private void sendProgressUpdate(boolean downloadComplete, String path) {
        Intent intent = new Intent("progress_update");
        intent.putExtra("downloadComplete", downloadComplete);
        intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Duration is METADATA_KEY_DURATION in milliseconds, or 0 when the retriever finds none. The
     * Video is then saved, listeners are told, and the notification goes from progress bar to
     * plain text with the file name.
     */
    private void onDownloadComplete(boolean downloadComplete, String path, String nameFile, Video video) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //use one of overloaded setDataSource() functions to set your data source
        retriever.setDataSource(getApplicationContext(), UriUtils.getUriFile(getApplicationContext(), path));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = time == null ? 0 : Long.parseLong(time);
        retriever.release();

        video.setDuration(duration);
        video.setPath(path);
        videoRepository.insertVideo(video);
        sendProgressUpdate(downloadComplete, path);
        // Cancelling, then reposting with setProgress(0, 0, false), removes the progress bar from
        // the notification.
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText(nameFile);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task: posted notifications are cleared and the
        // service is stopped.
        Logger.d(TAG, "onTaskRemoved()");
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
