/*
 * Robolectric tests that drive the main screen's history grid from start to finish. Each test
 * launches MainActivity, often after insertVideo has created an empty file under the app's movies
 * directory and stored a matching row through VideoRepository. It then waits for the grid to show
 * the database state and checks the views, started intents, dialogs, clipboard or toast. The
 * helpers chain: launchWithVideo calls insertVideo and then launch, and pickDelete calls pickMenu.
 * The field file ties them together by holding the most recently inserted file for later
 * assertions.
 */
package com.dravanex.videofacebook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravanex.videofacebook.AppTest;
import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.activity.IntroduceActivity;
import com.dravanex.videofacebook.activity.MainActivity;
import com.dravanex.videofacebook.activity.PlayVideoActivity;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.repository.VideoRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

public class HistoryFragmentTest extends AppTest {

    /**
     * Every insertVideo call overwrites this field, so after two inserts it points at the second
     * file; a test that still needs the first must copy it beforehand.
     */
    File file;

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void insertVideo(long duration) throws Exception {
        // The file is named after the duration in milliseconds, for example 65000.mp4, so inserts
        // with different durations never collide. createNewFile returns false for an existing
        // name, and the assertTrue turns that into a test failure.
        file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), duration + ".mp4");
        assertTrue(file.createNewFile());
        Video video = new Video();
        video.setUrl("https://www.facebook.com/page/videos/123");
        video.setPath(file.getAbsolutePath());
        video.setDuration(duration);
        new VideoRepository(app).insertVideo(video);
    }

    /** Launches with one downloaded video and waits for its grid item. */
    RecyclerView launchWithVideo() throws Exception {
        insertVideo(65000);
        RecyclerView grid = launch().findViewById(R.id.listVideo);
        // The grid fills asynchronously after the repository load, so the test polls instead of
        // asserting at once.
        waitFor(() -> grid.getChildCount() == 1);
        return grid;
    }

    /** Picks an item of the grid item's menu. */
    void pickMenu(RecyclerView grid, int itemId) {
        grid.getChildAt(0).findViewById(R.id.menu).performClick();
        // The popup position is the item's index in this list, for example R.id.delete gives 2.
        // This relies on the menu listing its items in this order, and an id missing from the list
        // yields -1.
        int position = Arrays.asList(R.id.play, R.id.share, R.id.delete, R.id.copy_link).indexOf(itemId);
        lastWindowList().performItemClick(null, position, 0);
    }

    /** Picks Delete in the grid item's menu and gives the confirmation dialog. */
    AlertDialog pickDelete(RecyclerView grid) {
        pickMenu(grid, R.id.delete);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyShowsEmptyStateThenNewestVideo() throws Exception {
        MainActivity activity = launch();
        View empty = activity.findViewById(R.id.show_empty);
        RecyclerView grid = activity.findViewById(R.id.listVideo);
        // An empty history means the grid is INVISIBLE rather than GONE, and the empty-state view
        // is shown in its place.
        waitFor(() -> grid.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        insertVideo(65000);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, empty.getVisibility());
        insertVideo(5000);
        waitFor(() -> grid.getChildCount() == 2);
        // The newest row comes first. The 5000 ms video inserted second sits at child 0 and shows
        // 00:05, while 65000 ms, which is 1 minute 5 seconds, shows 01:05.
        assertEquals("00:05", ((TextView) grid.getChildAt(0).findViewById(R.id.duration)).getText());
        assertEquals("01:05", ((TextView) grid.getChildAt(1).findViewById(R.id.duration)).getText());
    }

    @Test
    public void howToDownloadPagesThroughIntro() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.how_to_download_empty).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), intent.getComponent().getClassName());

        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        String[] contents = app.getResources().getStringArray(R.array.intro_content);
        assertEquals(contents.length, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // This fetches the page-2 fragment from the adapter. Its view is created later, which is
        // why the test waits for it before reading.
        IntroduceFragment fragment = (IntroduceFragment) pager.getAdapter().instantiateItem(pager, 2);
        waitFor(() -> fragment.getView() != null);
        View page = fragment.getView();
        assertEquals(contents[2], ((TextView) page.findViewById(R.id.content)).getText().toString());
        // The page image is set after the view exists, so its drawable is polled for separately.
        waitFor(() -> ((ImageView) page.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void tappingVideoPlaysItsFile() throws Exception {
        RecyclerView grid = launchWithVideo();
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(file.getAbsolutePath(), video.getVideoPath());
        // START confirms the player both set the path and began playback, not merely loaded the
        // file.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void menuPlayOpensPlayer() throws Exception {
        pickMenu(launchWithVideo(), R.id.play);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("path"));
    }

    @Test
    public void shareOffersFileProviderUri() throws Exception {
        pickMenu(launchWithVideo(), R.id.share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the type and stream are
        // read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Matching the authority proves the shared Uri comes from the app's file provider, not a
        // raw file path.
        assertEquals("com.dravanex.videofacebook.fileprovider", uri.getAuthority());
    }

    @Test
    public void deleteYesRemovesFileAndRow() throws Exception {
        RecyclerView grid = launchWithVideo();
        AlertDialog dialog = pickDelete(grid);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The empty-state view lives in the same layout as the grid, so it is found through the
        // grid's parent.
        View empty = ((View) grid.getParent()).findViewById(R.id.show_empty);
        waitFor(() -> grid.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertFalse(file.exists());
    }

    @Test
    public void deleteCancelKeepsFileAndRow() throws Exception {
        RecyclerView grid = launchWithVideo();
        AlertDialog dialog = pickDelete(grid);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // This saves the first file, because the insertVideo call below replaces the field.
        File kept = file;
        // Runs after any delete the dialog started, as the repository's tasks run one at a time.
        insertVideo(5000);
        // A count of 2 after the new insert shows the original row survived the cancelled delete.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertTrue(kept.exists());
    }

    @Test
    public void copyLinkPutsUrlOnClipboard() throws Exception {
        pickMenu(launchWithVideo(), R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.facebook.com/page/videos/123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAdLoadsUnlessAdsRemoved() {
        // The banner becomes VISIBLE only once loadAd runs, so VISIBLE here means an ad request
        // was made.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adView).getVisibility());

        // commit writes synchronously, so the second launch, a fresh activity, already sees
        // remove_ads and never loads the banner.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", true).commit();
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
    }
}
