package com.mivonor.eventbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app message bus: receivers register under a string key (see EventConstants) together with
 * an owner, senders send a key and a Bundle. Delivery is on the main thread.
 */
public class MessageManager {
    private static final MessageManager sInstance = new MessageManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Owner → its registrations, each a key and a listener. */
    private final Map<Object, List<Registration>> mReceivers = new IdentityHashMap<>();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return sInstance;
    }

    /** Registers listener for messages sent under key; owner is what unRegisterMessageReceiver drops. */
    public synchronized void registerMessageReceiver(Object owner, String key, MessageLooper.OnMessageListener listener) {
        List<Registration> list = mReceivers.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            mReceivers.put(owner, list);
        }
        list.add(new Registration(key, listener));
    }

    /** Drops every registration of owner. */
    public synchronized void unRegisterMessageReceiver(Object owner) {
        mReceivers.remove(owner);
    }

    /**
     * Sends a Message whose getData() is data (empty when null) to every listener of key: at once
     * when called on the main thread, else posted to it.
     */
    public void sendMessage(final String key, final Bundle data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(key, data);
        } else {
            mMainHandler.post(() -> deliver(key, data));
        }
    }

    private void deliver(String key, Bundle data) {
        List<MessageLooper.OnMessageListener> targets = new ArrayList<>();
        synchronized (this) {
            for (List<Registration> list : mReceivers.values()) {
                for (Registration r : list) {
                    if (r.key.equals(key)) {
                        targets.add(r.listener);
                    }
                }
            }
        }
        for (MessageLooper.OnMessageListener listener : targets) {
            Message msg = Message.obtain();
            msg.obj = key;
            if (data != null) {
                msg.setData(new Bundle(data));
            }
            listener.onMessage(msg);
        }
    }

    private static final class Registration {
        final String key;
        final MessageLooper.OnMessageListener listener;

        Registration(String key, MessageLooper.OnMessageListener listener) {
            this.key = key;
            this.listener = listener;
        }
    }
}
