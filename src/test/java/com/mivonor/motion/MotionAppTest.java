package com.mivonor.motion;

import android.os.Looper;

import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.managers.DeviceResourceManager;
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

    private static boolean seeded() {
        return DeviceResourceManager.getBooleanPreference(RuntimeEnvironment.getApplication(), "PREFF_DUMMY_DRAFT_GEOMETRY", false);
    }

    /** The first start seeds the three sample drafts once, loads the bundled ad config and restores no user. */
    @Test
    public void firstStartSeedsDraftsAndLoadsTheAdConfig() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), Utils.getContext());
        assertFalse(User.isLogin());
        // Seeding ends when its flags are written, after the third row.
        for (int i = 0; i < 200 && (!seeded() || !AdManager.getInstance().isReady()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, drafts());
        assertTrue(AdManager.getInstance().isReady());

        BrinotoHelper.getInstance().insertDummyDrafts();
        Thread.sleep(300);
        assertEquals(3, drafts());
    }
}
