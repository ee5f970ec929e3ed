package com.dravanex.videofacebook.util;

import android.webkit.MimeTypeMap;

import java.text.DecimalFormat;

public class StringUtils {

    /**
     * The mime type of the file extension in url, such as video/mp4; null when it is not known.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * A size in bytes as KB, MB or GB with two decimals.
     */
    public static String getStringSizeLengthFile(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        float kb = 1024;
        float mb = kb * 1024;
        float gb = mb * 1024;
        if (size < mb) return format.format(size / kb) + " KB";
        if (size < gb) return format.format(size / mb) + " MB";
        return format.format(size / gb) + " GB";
    }
}
