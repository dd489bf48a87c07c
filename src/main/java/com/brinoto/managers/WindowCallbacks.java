package com.brinoto.managers;

import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * A window callback that hands every call on to the callback it wraps.
 */
public class WindowCallbacks extends WindowCallbackWrapper {

    public WindowCallbacks(Window.Callback wrapped) {
        super(wrapped);
    }
}
