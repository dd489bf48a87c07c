package com.brinoto.login;

import com.brinoto.payment.PurchaseManager;
import com.mivonor.model.User;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginManagerTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static User user(boolean isVip, long vipEndTime) {
        User user = new User();
        user.id = "42";
        user.isVip = isVip;
        user.vipEndTime = vipEndTime;
        return user;
    }

    private static void assertUnpaid() {
        LoginManager login = LoginManager.getInstance();
        assertFalse(login.isVip());
        assertFalse(login.isPremium());
        assertFalse(login.isPro());
        assertTrue(login.isAdEnabled());
        assertFalse(PurchaseManager.getInstance().isPremium());
    }

    @After
    public void signOut() {
        User.currentUser = null;
    }

    /** Signed out: nothing is paid, ads are on, and there is no user to record. */
    @Test
    public void signedOutIsUnpaid() {
        User.currentUser = null;
        assertUnpaid();
        assertNull(LoginManager.getInstance().getUserInfo());
    }

    /** A signed-in user without a membership is unpaid. */
    @Test
    public void userWithoutMembershipIsUnpaid() {
        User.currentUser = user(false, System.currentTimeMillis() + DAY);
        assertUnpaid();
        assertEquals("42", LoginManager.getInstance().getUserInfo().getSystemRefKey());
    }

    /** A membership whose end time is still ahead unlocks premium and pro and turns ads off. */
    @Test
    public void membershipInDateIsPaid() {
        User.currentUser = user(true, System.currentTimeMillis() + DAY);
        LoginManager login = LoginManager.getInstance();
        assertTrue(login.isVip());
        assertTrue(login.isPremium());
        assertTrue(login.isPro());
        assertFalse(login.isAdEnabled());
        assertTrue(PurchaseManager.getInstance().isPremium());
    }

    /** A membership past its end time counts as unpaid even while the server flag is still set. */
    @Test
    public void expiredMembershipIsUnpaid() {
        User.currentUser = user(true, System.currentTimeMillis() - 1000);
        assertUnpaid();
    }
}
