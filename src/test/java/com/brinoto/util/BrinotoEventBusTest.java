/*
 * Checks the BrinotoEventBus wrapper against the shared default instance: delivery only while a
 * listener is registered, a repeated register, and sticky events with the subscriber check.
 * Because the instance is shared, each test unregisters its listener and clears sticky strings so
 * later tests start empty.
 */
package com.brinoto.util;

import android.app.Application;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrinotoEventBusTest {

    /** Collects the strings posted on the bus. */
    public static class Listener {
        /**
         * Events are appended in arrival order, so a duplicate delivery would show as a repeated
         * entry.
         */
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            received.add(event);
        }
    }

    /** A registered listener gets posted events; after unregister it gets none. */
    @Test
    public void deliversPostsToRegisteredListenersOnly() {
        BrinotoEventBus bus = BrinotoEventBus.getDefault();
        Listener listener = new Listener();
        bus.register(listener);
        bus.post("saved");
        // Unregistering between the two posts is what keeps the second string out of the list.
        bus.unregister(listener);
        bus.post("ignored");
        assertEquals(List.of("saved"), listener.received);
    }

    /** Registering twice (EventBus itself throws on that) still delivers each event once. */
    @Test
    public void secondRegisterIsIgnored() {
        BrinotoEventBus bus = BrinotoEventBus.getDefault();
        Listener listener = new Listener();
        bus.register(listener);
        try {
            bus.register(listener);
            bus.post("once");
        } finally {
            // The finally block unregisters even if the second register or the post throws, so the
            // listener never stays on the shared bus.
            bus.unregister(listener);
        }
        // A further unregister on a listener that is already removed must not throw, or the test
        // fails here.
        bus.unregister(listener);
        assertEquals(List.of("once"), listener.received);
    }

    /** The wrapper answers with the current sticky event and whether a listener is registered. */
    @Test
    public void stickyEventAndSubscriberCheckAreAnswered() {
        BrinotoEventBus bus = BrinotoEventBus.getDefault();
        Listener listener = new Listener();
        bus.register(listener);
        try {
            assertTrue(bus.hasSubscriberForEvent(String.class));
            bus.postSticky("latest");
            assertEquals("latest", bus.getStickyEvent(String.class));
        } finally {
            bus.unregister(listener);
            // Sticky strings are removed so that a later getStickyEvent or registration does not
            // receive this one.
            bus.removeStickyEvents(String.class);
        }
        // This holds only if no other String subscriber is left on the shared bus.
        assertFalse(bus.hasSubscriberForEvent(String.class));
    }
}
