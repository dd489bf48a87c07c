/*
 * Checks the least-recently-used eviction of BrinotoCache when an insert fills it: which keys
 * survive and how many remain.
 */
package com.brinoto.view.stickers;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrinotoCacheTest {

    /** The feed loader's memory cache holds up to 30 images: the 30th drops the 11 least recently used. */
    @Test
    public void memoryCacheDropsTheLeastRecentlyUsedImagesOnceFull() {
        BrinotoCache cache = new BrinotoCache();
        for (int i = 0; i < 29; i++) {
            cache.put("image" + i, new BrinotoEntry());
        }
        // Reading image0 makes it the most recent entry, so eviction skips it and the 11 oldest
        // become image1 through image11.
        cache.get("image0");

        cache.put("image29", new BrinotoEntry());

        // 30 entries minus 11 dropped leaves 19. The count is checked before the get calls below,
        // which would also touch entries.
        assertEquals(19, cache.getKeysList().size());
        assertNotNull(cache.get("image0"));
        assertNull(cache.get("image1"));
        assertNull(cache.get("image11"));
        assertNotNull(cache.get("image12"));
        assertNotNull(cache.get("image29"));
    }
}
