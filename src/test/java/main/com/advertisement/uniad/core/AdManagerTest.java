package main.com.advertisement.uniad.core;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AdvertisementConstants;
import main.com.advertisement.uniad.core.view.AdvertisementFrameLayout;
import main.com.advertisement.uniad.core.view.RotatingFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private Application mApp;
    private Activity mActivity;
    private AdvertisementFrameLayout mContainer;
    private final List<View> mShown = new ArrayList<>();
    private final IAdListener mListener = new AdListenerAdapter() {
        @Override
        public void onAdShow(String appPositionName, AdPosition adPosition, View createdAdView) {
            mShown.add(createdAdView);
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContainer = new AdvertisementFrameLayout(mActivity);
    }

    /** The cached copy AdManager prefers to the asset when the network is skipped. */
    private File cacheFile() {
        return new File(mApp.getFilesDir(), AdvertisementConstants.getConfigFileName(mApp.getPackageName(), false));
    }

    /** Loads the config the way the app does, without the network: cache first, then the asset. */
    private void loadConfig() {
        AdManager.getInstance().updateAdvertisementConfig(false, true, null, mApp);
        assertTrue(AdManager.getInstance().isReady());
    }

    private void show(String appPositionName) {
        AdManager.getInstance().showAd(appPositionName, mListener, new AdContext(mActivity, mContainer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in SDKs' placeholder: a view with the word "Ad". */
    private static void assertPlaceholder(View view) {
        assertEquals("Ad", ((TextView) view).getText().toString());
    }

    /** A single slot loads its one ad position and the handler puts the SDK's view into the container. */
    @Test
    public void singleSlotShowsItsAdInTheContainer() throws Exception {
        String json = "{\"format-version\":1,\"log-url\":\"\",\"update-interval\":60000,"
                + "\"type\":[{\"name\":\"banner\"}],\"platform\":[{\"name\":\"toutiao\",\"app-id\":\"1\"}],"
                + "\"ad-position\":[{\"name\":\"tt-banner\",\"type\":\"banner\",\"platform\":\"toutiao\",\"position-id\":\"7\"}],"
                + "\"app-position\":[{\"name\":\"home-banner\",\"display-type\":\"refer-ad-position\",\"refer-to\":\"tt-banner\"}]}";
        try (FileOutputStream out = new FileOutputStream(cacheFile())) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        loadConfig();

        show("home-banner");

        assertEquals(1, mContainer.getChildCount());
        assertPlaceholder(mContainer.getChildAt(0));
        assertEquals(1, mShown.size());
        assertSame(mContainer.getChildAt(0), mShown.get(0));
        // Banners get the default 600:90 ratio.
        assertTrue(mContainer.isRatioSet());
    }

    /** The shipped splash slot picks one of its weighted platforms; each shows its view in the container. */
    @Test
    public void ratioSlotShowsOneOfItsAds() {
        cacheFile().delete();
        loadConfig();

        show("kaiping");

        assertEquals(1, mContainer.getChildCount());
        assertPlaceholder(mContainer.getChildAt(0));
    }

    /** The shipped rotating banner puts a rotator into the container, with the ad in its slot. */
    @Test
    public void rotatingSlotShowsItsAdsInARotator() {
        cacheFile().delete();
        loadConfig();

        show("banner");

        RotatingFrameLayout rotator = (RotatingFrameLayout) mContainer.getChildAt(0);
        // One slot per item, then the rotator's background view.
        assertEquals(2, rotator.getChildCount());
        ViewGroup slot = (ViewGroup) rotator.getChildAt(0);
        assertEquals(1, slot.getChildCount());
        assertPlaceholder(slot.getChildAt(0));
        assertEquals(1, mShown.size());
    }
}
