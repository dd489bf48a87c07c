/*
 * Checks that ManifestUtils looks up meta-data values by key in the test application's manifest.
 */
package com.mivonor.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestUtilsTest {

    /** The app server address and the platform keys come from the built manifest's meta-data. */
    @Test
    public void readsTheManifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18080", ManifestUtils.readMetaData(app, "baseUrl"));
        assertEquals("", ManifestUtils.getWechatAppId(app));
        // A key the manifest doesn't declare gives null rather than throwing, so callers must
        // handle null.
        assertNull(ManifestUtils.readMetaData(app, "noSuchKey"));
    }
}
