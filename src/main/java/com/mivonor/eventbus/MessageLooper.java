package com.mivonor.eventbus;

import android.os.Message;

/**
 * Receiving side of the in-app message bus (MessageManager).
 */
public class MessageLooper {

    /** Gets each message sent under the key it was registered for, on the main thread. */
    public interface OnMessageListener {
        void onMessage(Message msg);
    }
}
