/*
 * Exercises User's static login state. A user is saved to preferences and restored by tryLogin
 * after currentUser is cleared, and logout clears it and notifies MessageManager receivers.
 */
package com.mivonor.model;

import android.app.Application;
import android.os.Message;

import com.mivonor.eventbus.MessageManager;
import com.mivonor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTest {

    @Before
    public void init() {
        // Utils is handed the application before User is used. currentUser is reset so that a user
        // held in memory by another test does not leak in.
        Utils.init(RuntimeEnvironment.getApplication());
        User.currentUser = null;
    }

    /** A saved user comes back from the "user" preferences on the next start; none stored means logged out. */
    @Test
    public void savedUserIsRestoredByTryLogin() {
        assertNull(User.tryLogin());
        assertFalse(User.isLogin());

        User user = new User();
        user.id = "42";
        user.username = "alice";
        user.vipEndTime = 1234L;
        user.isVip = false;
        User.saveUser(user);
        // Clearing currentUser simulates a new start, so tryLogin must read the saved preferences
        // rather than return the object held in memory.
        User.currentUser = null;

        User restored = User.tryLogin();
        assertEquals("42", restored.id);
        assertEquals("alice", restored.username);
        assertEquals(1234L, restored.vipEndTime);
        // An email that was never set comes back empty rather than null.
        assertEquals("", restored.email);
        assertTrue(User.isLogin());
    }

    /** Logout clears the stored user and tells the receivers of "user_logout", not the unregistered ones. */
    @Test
    public void logoutClearsAndNotifies() {
        User user = new User();
        user.id = "7";
        User.saveUser(user);
        List<Message> received = new ArrayList<>();
        Object owner = new Object();
        Object gone = new Object();
        MessageManager.getInstance().registerMessageReceiver(owner, "user_logout", received::add);
        MessageManager.getInstance().registerMessageReceiver(gone, "user_logout", received::add);
        // The second receiver is unregistered before logout, so exactly one message should arrive.
        // owner is unregistered at the end so it does not receive logouts from later tests.
        MessageManager.getInstance().unRegisterMessageReceiver(gone);

        User.logout();

        assertEquals(1, received.size());
        // The logout message carries an empty data bundle.
        assertTrue(received.get(0).getData().isEmpty());
        assertFalse(User.isLogin());
        assertNull(User.tryLogin());
        MessageManager.getInstance().unRegisterMessageReceiver(owner);
    }
}
