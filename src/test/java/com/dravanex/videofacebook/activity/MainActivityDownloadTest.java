/*
 * Tests the path from a shared link or a browser video, through the link service page and the
 * resolution dialog, to the download service and the history grid. A MockWebServer is set as the
 * JVM's http proxy, so plain http requests reach it whatever the host. A request whose request
 * line names fbdownload.org gets the page field, and any other request gets 2048 zero bytes after
 * a 500 ms delay. Tests set page before starting the activity to serve a page without links.
 */
package com.dravanex.videofacebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanex.videofacebook.AppTest;
import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.database.VideoDatabase;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.service.DownloadVideoService;
import com.dravanex.videofacebook.util.UriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Shared links, the browser and the download, with a MockWebServer as the JVM's http proxy playing
 * the link service (fbdownload.org) and the video host.
 */
public class MainActivityDownloadTest extends AppTest {

    /**
     * A page with a download table. The tests expect its HD and SD rows in the dialog labels, and
     * its audio row in the Video that the service receives.
     */
    static final String LINKS = "<div class=downloadSection><table>"
            + "<tr><th>Resolution</th><th>Format</th><th>Size</th><th>Link</th></tr>"
            + "<tr><td>AUDIO</td><td>m4a</td><td>1.00 MB</td><td><a href=http://video.test/audio.m4a>Get</a></td></tr>"
            + "<tr><td>HD</td><td>mp4</td><td>8.00 MB</td><td><a href=http://video.test/hd.mp4>Get</a></td></tr>"
            + "<tr><td>SD</td><td>mp4</td><td>3.00 MB</td><td><a href=http://video.test/sd.mp4>Get</a></td></tr>"
            + "</table></div>";
    MockWebServer server = new MockWebServer();
    /**
     * Served for link service requests; each test sets it before starting the activity.
     */
    String page = LINKS;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestLine().contains("fbdownload.org")) return new MockResponse().setBody(page);
                // The 500 ms body delay keeps a download running long enough for a second intent
                // to arrive while the first body is still being read.
                return new MockResponse().setBody(new Buffer().write(new byte[2048])).setBodyDelay(500, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        // With these proxy properties, the app's http requests for hosts such as video.test and
        // fbdownload.org reach this server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so later tests in the same JVM do not send traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    MainActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // setup runs create through resume, so onCreate sees the ACTION_SEND intent and starts the
        // share crawl.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits for the resolution choice and gives its items, joined by ", ". */
    static AlertDialog choice(StringBuilder items) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        // Rows are joined by ", ", giving for example HD (8.00 MB), SD (3.00 MB), Watch.
        for (int i = 0; i < adapter.getCount(); i++) items.append(i > 0 ? ", " : "").append(adapter.getItem(i));
        return dialog;
    }

    @Test
    public void sharedLinkOffersServedLinksAndSdStartsDownload() throws Exception {
        share("https://www.facebook.com/page/videos/123");
        StringBuilder items = new StringBuilder();
        AlertDialog dialog = choice(items);
        assertEquals("HD (8.00 MB), SD (3.00 MB), Watch", items.toString());

        // Position 1 is SD here because both links exist: HD is 0, SD is 1 and Watch is 2.
        dialog.getListView().performItemClick(null, 1, 0);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadVideoService.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://video.test/sd.mp4", intent.getStringExtra("url"));
        Video video = (Video) intent.getSerializableExtra("video");
        // The audio link and size arrive although the dialog never offers audio, so the service
        // receives the full Video.
        assertEquals("http://video.test/audio.m4a", video.getAudio());
        assertEquals("1.00 MB", video.getAudio_size());
    }

    @Test
    public void sharedLinkWithoutVideoTellsUser() throws Exception {
        page = "<html><body>No video</body></html>";
        share("https://www.facebook.com/page/videos/123");
        // A page without the table must end in the video_not_found toast.
        waitFor(() -> app.getString(R.string.video_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadSavesFileAndRowAndReachesHistory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hands the intent straight to the service, without the dialog.
        Robolectric.buildIntentService(DownloadVideoService.class, download("http://video.test/v/sd.mp4")).create().handleIntent();

        File folder = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Waits until the service has created the file in the app's Movies folder.
        waitFor(() -> folder.listFiles().length == 1);
        File file = folder.listFiles()[0];
        // What the device's decoder would report for the downloaded file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, UriUtils.getUriFile(app, file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // MainActivity's receiver shows the completion toast, so the activity must be resumed
        // while the service finishes.
        waitFor(() -> app.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // 2048 bytes is the whole body the server sends for any request that is not for the link
        // service.
        assertEquals(2048, file.length());
        RecyclerView grid = activity.findViewById(R.id.listVideo);
        // The new row must appear as one item in the listVideo grid.
        waitFor(() -> grid.getChildCount() == 1);
    }

    Intent download(String link) {
        Video video = new Video();
        // Only sd is set, as after an SD pick; the url extra and the SD link are the same.
        video.setSd(link);
        return new Intent(app, DownloadVideoService.class).putExtra("url", link).putExtra("video", video);
    }

    @Test
    public void queuedDownloadWithoutDurationKeepsItsOwnVideo() throws Exception {
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        DownloadVideoService service = Robolectric.buildIntentService(DownloadVideoService.class,
                download("http://video.test/a.mp4")).create().handleIntent().get();
        waitFor(() -> folder.listFiles().length == 1);
        String firstPath = folder.listFiles()[0].getAbsolutePath();
        // The second intent arrives while the first body is still being read; neither file has a duration.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, download("http://video.test/b.mp4")));

        List<Video> rows = new ArrayList<>();
        // observeForever needs no lifecycle owner; each list it receives replaces the contents of
        // rows.
        VideoDatabase.getDatabase(app).videoDao().getVideos().observeForever(videos -> {
            rows.clear();
            rows.addAll(videos);
        });
        waitFor(() -> rows.size() == 2);
        // Rows come newest first, so index 0 is the second download. Index 1 must still hold the
        // first download's link, a 0 duration and its own path.
        assertEquals("http://video.test/b.mp4", rows.get(0).getSd());
        assertEquals("http://video.test/a.mp4 0 " + firstPath,
                rows.get(1).getSd() + " " + rows.get(1).getDuration() + " " + rows.get(1).getPath());
    }

    @Test
    public void browserVideoOffersServedLinks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs onOptionsItemSelected for the browser item, which must make the WebView visible.
        shadowOf(activity).clickMenuItem(R.id.browser);
        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(webView.isShown());
        // The page address carries v=123, the id the crawl uses.
        webView.loadUrl("https://m.facebook.com/watch/?v=123");
        // Calls the client directly, as if the page had loaded this mp4 resource.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://video.test/sd.mp4");

        StringBuilder items = new StringBuilder();
        // Position 0 picks HD.
        choice(items).getListView().performItemClick(null, 0, 0);
        assertEquals("HD (8.00 MB), SD (3.00 MB), Watch", items.toString());
        // The browser crawl asks the link service for facebook.com/ followed by the id taken from
        // the page address.
        assertEquals("GET http://fbdownload.org/download?video=facebook.com/123 HTTP/1.1", server.takeRequest().getRequestLine());
        Video video = (Video) shadowOf(app).getNextStartedService().getSerializableExtra("video");
        assertEquals("http://video.test/hd.mp4 http://video.test/audio.m4a 1.00 MB",
                video.getHd() + " " + video.getAudio() + " " + video.getAudio_size());
    }

    @Test
    public void browserWithoutLinksOffersServedSdFile() throws Exception {
        page = "<html><body>No video</body></html>";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The address ends in /videos/123/, so the id comes from the /videos/ form of the pattern.
        activity.changeToBrowser("https://m.facebook.com/page/videos/123/");
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://video.test/sd.mp4");

        StringBuilder items = new StringBuilder();
        AlertDialog dialog = choice(items);
        // With no table on the page, the dialog offers only SD, sized 2.00 KB: the 2048 bytes the
        // server sends for the mp4, divided by 1024.
        assertEquals("SD (2.00 KB), Watch", items.toString());
        // Position 1 is Watch, which starts PlayVideoActivity with the SD link as its path.
        dialog.getListView().performItemClick(null, 1, 0);
        assertEquals("http://video.test/sd.mp4", shadowOf(app).getNextStartedActivity().getStringExtra("path"));
    }
}
