/*
 * These tests load the packaged ad config asset and run AdConfigParser over it, checking the
 * AdConfig it builds. The asset's file name is derived from the application's package name. The
 * first test checks the parsed display types, platforms and merged ad positions. The VIP switches
 * are static fields of AdConfigParser shared by every parse; one test sets them and @After clears
 * them. The other tests edit their own copy of the JSON to check how a newer format version, a
 * missing required key and an unknown ad position are handled.
 */
package main.com.advertisement.uniad.core;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

import main.com.advertisement.uniad.core.config.AdConfig;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AdvertisementConstants;
import main.com.advertisement.uniad.core.config.MultiItemAppPosition;
import main.com.advertisement.uniad.core.config.RotatingItemAppPosition;
import main.com.advertisement.uniad.core.config.SingleItemAppPosition;
import main.com.advertisement.utils.NetworkUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigParserTest {

    @After
    public void resetVip() {
        // These fields are static, so a test that runs after the VIP test would otherwise still
        // parse as VIP and lose the slots marked isvip.
        AdConfigParser.canRemove = false;
        AdConfigParser.expireTime = 0;
    }

    /** The asset AdManager falls back to, named after the package. */
    private static JSONObject shippedConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = AdvertisementConstants.getConfigFileName(app.getPackageName(), false);
        try (InputStream in = app.getAssets().open(name)) {
            // A new JSONObject is parsed on every call, so a test can change its copy without
            // affecting other tests.
            return new JSONObject(NetworkUtil.inputStreamToString(in));
        }
    }

    /** Every app position the app names parses, with type and platform keys merged into its ads. */
    @Test
    public void parsesTheShippedConfig() throws Exception {
        AdConfigParser parser = new AdConfigParser(shippedConfig());
        AdConfig config = parser.parse();

        assertNotNull(config);
        assertEquals(1, config.version);
        assertFalse(config.logShow || config.logClick || config.logNoAd);

        // kaiping parses as a multi-item position shown by ratio; its three items are the baseline
        // count used by the unknown-position test.
        MultiItemAppPosition kaiping = (MultiItemAppPosition) config.getDisplayConfig("kaiping");
        assertEquals(AdvertisementConstants.DisplayType.RATIO, kaiping.displayType);
        assertEquals(3, kaiping.displayConfigItemList.size());

        SingleItemAppPosition interstitials = (SingleItemAppPosition) config.getDisplayConfig("interstitials");
        assertEquals("tengxun", interstitials.adPositionConfig.platform);
        assertEquals("interstitial", interstitials.adPositionConfig.type);
        assertNotNull(config.getDisplayConfig("rewardvideo"));
        // banner parses as a rotating position, and its interval is read as the integer 5000.
        assertEquals(5000, ((RotatingItemAppPosition) config.getDisplayConfig("banner")).interval);

        // app-id comes from the platform entry, loading-size from the type entry.
        AdPosition banner = config.adPositionMap.get("toutiao-banner");
        assertEquals("0", banner.appId);
        assertEquals(600, banner.loadingSize.width);
        assertEquals(90, banner.loadingSize.height);
        assertEquals("Pangle banner", banner.description);
    }

    /** isvip slots are dropped only while the server-reported VIP has not expired. */
    @Test
    public void vipSkipsOnlyMarkedSlotsUntilExpiry() throws Exception {
        AdConfigParser.canRemove = true;
        // expireTime is compared in seconds, so the current milliseconds divided by 1000, plus
        // 3600, is one hour ahead; the later value minus 1 is one second in the past.
        AdConfigParser.expireTime = System.currentTimeMillis() / 1000 + 3600;
        AdConfig vip = new AdConfigParser(shippedConfig()).parse();
        // Dropped slots are missing from the result, so getDisplayConfig returns null; rewardvideo
        // stays because VIP removes only the slots marked isvip.
        assertNull(vip.getDisplayConfig("kaiping"));
        assertNull(vip.getDisplayConfig("banner"));
        assertNotNull(vip.getDisplayConfig("rewardvideo"));

        AdConfigParser.expireTime = System.currentTimeMillis() / 1000 - 1;
        assertNotNull(new AdConfigParser(shippedConfig()).parse().getDisplayConfig("kaiping"));
    }

    /** A newer format is refused as a whole; a missing required key throws. */
    @Test
    public void refusesNewerFormatAndMissingKeys() throws Exception {
        // JSONObject.put returns the same object, so this is the asset with format-version raised
        // to 2; the parser returns null for it instead of throwing.
        JSONObject newer = shippedConfig().put("format-version", 2);
        assertNull(new AdConfigParser(newer).parse());

        JSONObject broken = shippedConfig();
        broken.remove("app-position");
        try {
            new AdConfigParser(broken).parse();
            // This AssertionError is not a JSONException, so it escapes the catch below and fails
            // the test if parse succeeds.
            throw new AssertionError("parse accepted a config without app-position");
        } catch (org.json.JSONException expected) {
            // The message must name the missing key, so a JSONException thrown for some other key
            // would not pass.
            assertTrue(expected.getMessage().contains("app-position"));
        }
    }

    /** An item naming an unknown ad position is dropped; the rest of its app position stays. */
    @Test
    public void dropsItemsOfUnknownAdPositions() throws Exception {
        JSONObject root = shippedConfig();
        // The extra item goes into the first app-position's items and names an ad position that
        // the config doesn't define.
        root.getJSONArray("app-position").getJSONObject(0).getJSONArray("items")
                .put(new JSONObject().put("ad-position", "no-such-position").put("display-ratio", 1));
        MultiItemAppPosition kaiping = (MultiItemAppPosition) new AdConfigParser(root).parse().getDisplayConfig("kaiping");
        // The count stays at the three seen in the unmodified asset, so only the new item was
        // dropped and the valid items remained.
        assertEquals(3, kaiping.displayConfigItemList.size());
    }
}
