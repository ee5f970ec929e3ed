/*
 * Acts as the app's main screen and joins crawling to downloading. Two things start a crawl task
 * that gets this activity as its listener: a plain-text link shared to the app, or an .mp4
 * resource that loads while the built-in WebView shows a page whose address carries a video id.
 * finish then receives the Video and offers a choice dialog. Picking HD or SD hands that link and
 * the whole Video to DownloadVideoService, and Watch opens PlayVideoActivity. A local broadcast
 * receiver is registered only between onResume and onPause, and it shows a toast when a download
 * completes.
 */
package com.dravanex.videofacebook.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.fragment.HistoryFragment;
import com.dravanex.videofacebook.listener.CrawUrlListener;
import com.dravanex.videofacebook.listener.HomeListener;
import com.dravanex.videofacebook.listener.ResolutionListener;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.service.DownloadVideoService;
import com.dravanex.videofacebook.task.CrawUrlBrowserTask;
import com.dravanex.videofacebook.task.CrawUrlShareTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher: shows HistoryFragment, crawls a link shared to the app or a video played in its
 * browser, offers HD, SD or watching, and starts DownloadVideoService for the pick.
 */
public class MainActivity extends AppCompatActivity implements CrawUrlListener, ResolutionListener, HomeListener {

    // The video's id in a Facebook page address: after "v=" or "/videos/".
    private static final Pattern VIDEO_ID = Pattern.compile("(?:v=|/videos/)(\\d+)");
    /**
     * Shown by changeToBrowser; the back key walks its history first and then hides it.
     */
    WebView webView;
    /**
     * Set by finish and read by watchVideo, so finish must run before watchVideo.
     */
    Video video;

    /**
     * A toast appears only when the downloadComplete extra is true; other progress_update
     * broadcasts are ignored here.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("downloadComplete", false)) {
                Toast.makeText(context, R.string.download_complete, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores HistoryFragment by itself, so the fragment
        // is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HistoryFragment.newInstance()).commit();
        }
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Matcher matcher = VIDEO_ID.matcher(String.valueOf(view.getUrl()));
                // A crawl starts for every .mp4 resource that matches, so one page can start
                // several tasks.
                if (url.contains(".mp4") && matcher.find()) {
                    new CrawUrlBrowserTask(MainActivity.this, url, matcher.group(1), MainActivity.this).execute();
                }
            }
        });
        Intent intent = getIntent();
        // Only a plain-text ACTION_SEND starts the share crawl; a normal launch just shows the
        // history.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            new CrawUrlShareTask(this, this).execute(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so completion toasts appear only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("progress_update"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.browser) {
            changeToBrowser("https://m.facebook.com");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, then hides the WebView. The activity
        // handles back normally only when the WebView is not visible.
        if (webView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeToBrowser(String url) {
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Does nothing; only finish reacts to a crawl.
     */
    @Override
    public void start() {
    }

    /**
     * Offers HD and SD, each only when the video has that link, and watching.
     */
    @Override
    public void finish(final Video video) {
        // A null Video means no video was found, and the user sees the video_not_found toast.
        if (video == null) {
            Toast.makeText(this, R.string.video_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        this.video = video;
        // choices holds one string id per dialog row, in the same order as labels, so the clicked
        // index maps back to HD, SD or Watch. For example, a video with only an SD link gives
        // choices [sd, watch], and which = 1 means Watch.
        final List<Integer> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (video.getHd() != null) {
            choices.add(R.string.hd);
            // The hd string takes the size text as a format argument, giving for example HD (8.00
            // MB).
            labels.add(getString(R.string.hd, video.getHd_size()));
        }
        if (video.getSd() != null) {
            choices.add(R.string.sd);
            labels.add(getString(R.string.sd, video.getSd_size()));
        }
        choices.add(R.string.watch);
        labels.add(getString(R.string.watch));
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_resolution)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int choice = choices.get(which);
                        // Rows are told apart by string id, not by index, because the HD and SD
                        // rows may be missing.
                        if (choice == R.string.hd) selectHD(video);
                        else if (choice == R.string.sd) selectSD(video);
                        else watchVideo();
                    }
                }).show();
    }

    @Override
    public void selectHD(Video video) {
        // The whole Video travels with the chosen link so the service has its other fields too.
        download(video.getHd(), video);
    }

    @Override
    public void selectSD(Video video) {
        download(video.getSd(), video);
    }

    void download(String url, Video video) {
        Intent intent = new Intent(this, DownloadVideoService.class);
        intent.putExtra("url", url);
        // Video is Serializable, which lets the whole object go in the intent.
        intent.putExtra("video", video);
        startService(intent);
    }

    @Override
    public void watchVideo() {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        // SD is preferred for watching, with HD as the fallback; the player gets the web link, not
        // a local file.
        intent.putExtra("path", video.getSd() != null ? video.getSd() : video.getHd());
        startActivity(intent);
    }
}
