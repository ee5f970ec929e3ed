/*
 * Two callbacks: the work has started, and it has finished with a Video.
 */
package com.dravanex.videofacebook.listener;

import com.dravanex.videofacebook.model.Video;

public interface CrawUrlListener {
    void start();
    void finish(Video video);
}
