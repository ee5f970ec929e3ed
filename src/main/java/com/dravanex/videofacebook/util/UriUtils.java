package com.dravanex.videofacebook.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriUtils {

    /**
     * A file uri for path, readable by this app's own MediaMetadataRetriever.
     */
    public static Uri getUriFile(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
