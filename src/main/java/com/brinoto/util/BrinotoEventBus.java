package com.brinoto.util;

import org.greenrobot.eventbus.c_2;

public class BrinotoEventBus {

    /**
     * The instance is created on the first getDefault call and reused after that.
     */
    private static BrinotoEventBus mInstance;


    public static BrinotoEventBus getDefault() {
        if (mInstance == null) {
            mInstance = new BrinotoEventBus();
        }
        return mInstance;
    }

    public void register(Object object) {
        // Registration happens only when c_2.d().b(object) is false. Unregistration below happens
        // only when it is true.
        if (!c_2.d().b(object)) {
            c_2.d().e(object);
        }
    }

    public void unregister(Object object) {
        if (c_2.d().b(object)) {
            c_2.d().g(object);
        }
    }

    public void post(Object object) {
        c_2.d().c(object);
    }

    public void cancelEventDelivery(Object event) {
        c_2.d().a(event);
    }

    public void getStickyEvent(Class<?> eventType) {
        c_2.d().a(eventType);
    }

    public void hasSubscriberForEvent(Class<?> eventType) {
        c_2.d().b(eventType);
    }
    public void postSticky(Object event) {
        c_2.d().d(event);
    }

    public void removeAllStickyEvents() {
        c_2.d().c();
    }

    public void removeStickyEvent(Object event) {
        c_2.d().f(event);
    }

    public void removeStickyEvents(Class<?> eventType) {
        c_2.d().c(eventType);
    }
}
