package com.dravanex.videofacebook.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * Makes the default download folder, the app's external Movies folder, and saves it in
     * ConfigUtils.
     */
    public static void checkFolder(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!folder.exists()) folder.mkdirs();
        ConfigUtils.getInstance(context).setFolder(folder.getAbsolutePath());
    }
}
