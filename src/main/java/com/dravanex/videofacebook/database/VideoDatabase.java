/*
 * Holds the app's single Room database over the video table; it is built on first request and
 * shared by every caller.
 */
package com.dravanex.videofacebook.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dravanex.videofacebook.dao.VideoDao;
import com.dravanex.videofacebook.model.Video;

@Database(entities = {Video.class}, version = 1, exportSchema = false)
public abstract class VideoDatabase extends RoomDatabase {

    private static volatile VideoDatabase INSTANCE;

    public abstract VideoDao videoDao();

    public static VideoDatabase getDatabase(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each building one.
        if (INSTANCE == null) {
            synchronized (VideoDatabase.class) {
                if (INSTANCE == null) {
                    // Built with the application context, so the shared instance does not hold on
                    // to an activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            VideoDatabase.class, "video_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
