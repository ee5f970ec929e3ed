/*
 * Callbacks for picking the HD or SD version of a Video, or watching it.
 */
package com.dravanex.videofacebook.listener;

import com.dravanex.videofacebook.model.Video;

public interface ResolutionListener {
    void selectHD(Video video);
    void selectSD(Video video);
    void watchVideo();
}
