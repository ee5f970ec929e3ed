/*
 * Item callbacks for a tap, the menu button and a long press, each given a position.
 */
package com.dravanex.videofacebook.listener;

import android.view.View;

public interface VideoListener {
    void click(int p);
    void menu(View v,int p);
    void onLongClick(View view, int p);
}
