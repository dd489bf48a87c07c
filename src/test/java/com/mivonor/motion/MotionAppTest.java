/*
 * Checks the application's first start under Robolectric: Utils holds the application and no user
 * is restored. Startup work must eventually yield three draft posts and a ready AdManager.
 */
package com.mivonor.motion;

import android.os.Looper;

import com.brinoto.dbhelper.BrinotoHelper;
import com.mivonor.model.User;
import com.mivonor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import main.com.advertisement.uniad.core.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotionAppTest {

    private static int drafts() {
        return BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft).size();
    }

    /** The first start seeds the three sample drafts, loads the bundled ad config and restores no user. */
    @Test
    public void firstStartSeedsDraftsAndLoadsTheAdConfig() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), Utils.getContext());
        assertFalse(User.isLogin());
        // Seeding and ad config loading finish asynchronously. The loop polls up to 200 times, 25
        // ms apart (about 5 seconds), idling the main looper each round, and stops as soon as both
        // are done.
        for (int i = 0; i < 200 && (drafts() < 3 || !AdManager.getInstance().isReady()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, drafts());
        assertTrue(AdManager.getInstance().isReady());
    }
}
