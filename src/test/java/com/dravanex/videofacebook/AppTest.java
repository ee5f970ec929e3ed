/*
 * Base for the app's Robolectric tests. Each test uses the Robolectric Application. After each
 * test, the static singletons of Room, Glide, FileProvider, LocalBroadcastManager and
 * AndroidViewModelFactory are closed or cleared, since they would otherwise keep the previous
 * test's Application. waitFor drives the main looper while background threads run, and
 * lastWindowList finds the list inside the newest window.
 */
package com.dravanex.videofacebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.dravanex.videofacebook.database.VideoDatabase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric and resets the singletons that outlive a test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() {
        // The private field is read by its name, INSTANCE, so renaming it in VideoDatabase breaks
        // this reset. The database is closed before the field is cleared so its files are not left
        // open.
        VideoDatabase database = ReflectionHelpers.getStaticField(VideoDatabase.class, "INSTANCE");
        if (database != null) database.close();
        ReflectionHelpers.setStaticField(VideoDatabase.class, "INSTANCE", null);
        Glide.tearDown();
        // FileProvider keeps its per-authority path setup in sCache; clearing it makes the next
        // test build the setup again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Runs the main looper, background work and frames until condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds, each advancing 20 ms of looper time and sleeping 10 ms of real
        // time. The real sleep lets background threads make progress, and the whole wait is about
        // 10 s at most.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    /** The list of the window shown last, such as a popup menu's. */
    protected static ListView lastWindowList() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view in WindowManagerGlobal's list is the window added most recently.
        return findList(views.get(views.size() - 1));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first search. The loop stops at once for a view that is not a group, and null
        // comes back when no ListView is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
