/*
 * A single callback asking the host to switch to the browser at a URL.
 */
package com.dravanex.videofacebook.listener;

public interface HomeListener {
    void changeToBrowser(String url);
}
