/*
 * Plays the video named by the path extra, a local file or a web link, in a VideoView with
 * standard media controls, starting as soon as the activity is created.
 */
package com.dravanex.videofacebook.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravanex.videofacebook.R;

/**
 * Plays the file or link given as the "path" extra.
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        VideoView videoView = findViewById(R.id.videoView);
        // The MediaController adds play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
