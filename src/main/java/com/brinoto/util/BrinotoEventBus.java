/*
 * Wraps the greenrobot EventBus default instance in an app-level singleton, and every method
 * forwards to EventBus.getDefault(), so all callers share one bus and its sticky events. Callers
 * register a subscriber, post or postSticky events, and unregister. Both register and unregister
 * check registration first, so repeated calls are skipped instead of reaching EventBus with a
 * duplicate or unknown subscriber.
 */
package com.brinoto.util;

import org.greenrobot.eventbus.EventBus;

public class BrinotoEventBus {

    private static BrinotoEventBus mInstance;


    /**
     * Creates the wrapper on first call and returns that same object afterward; it holds no state
     * of its own, since all bus state lives in EventBus.getDefault().
     */
    public static BrinotoEventBus getDefault() {
        if (mInstance == null) {
            mInstance = new BrinotoEventBus();
        }
        return mInstance;
    }

    public void register(Object object) {
        // Registration happens only when isRegistered(object) is false. Unregistration below happens
        // only when it is true.
        if (!EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().register(object);
        }
    }

    public void unregister(Object object) {
        if (EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().unregister(object);
        }
    }

    public void post(Object object) {
        EventBus.getDefault().post(object);
    }

    public void cancelEventDelivery(Object event) {
        EventBus.getDefault().cancelEventDelivery(event);
    }

    public Object getStickyEvent(Class<?> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType);
    }

    public boolean hasSubscriberForEvent(Class<?> eventType) {
        return EventBus.getDefault().hasSubscriberForEvent(eventType);
    }
    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public void removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    public void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void removeStickyEvents(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }
}
