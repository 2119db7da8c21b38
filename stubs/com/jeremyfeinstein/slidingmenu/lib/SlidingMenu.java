package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's menu view, which no package registry serves. The app
 * only declares a field of this type, so the stand-in is a plain frame with nothing of its own.
 */
public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context) {
        super(context);
    }
}
