/*
 * Drives the launcher activity against a local AppServer that is started before each test and
 * stopped after it. The tests cover first-run consent, the splash ad container, splash suppression
 * for a VIP, Home buttons launching the fragment host with deeplink ids, and the update-check
 * dialog. Setup waits for the startup ad-config load on the shared executor and marks consent as
 * given. Teardown stops the server and restores the ad config's removal flag, so the VIP state
 * does not carry into the next test. Tests that need the consent dialog clear the preferences
 * first.
 */
package com.brinoto.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.czp.motion.R;
import com.mivonor.fragment.GalleryFragment;
import com.mivonor.fragment.HomeFragment;
import com.mivonor.fragment.NewSettingsFragment;
import com.mivonor.fragment.NewTutorialFragment;
import com.mivonor.fragment.VipFragment;
import com.brinoto.fragments.DraftFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivonor.utils.ConstantUtils;
import com.mivonor.utils.GlobalHolder;
import com.mivonor.utils.SPUtils;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import appserver.AppServer;
import main.com.advertisement.uniad.core.AdConfigParser;
import main.com.advertisement.uniad.core.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the app, consent and the splash ad, the launcher with Home, Home's pages, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * A fresh server per test; the release it publishes decides what the update check sees.
     */
    private AppServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new AppServer().start(AppServer.DEFAULT_PORT);
        // The start's ad-config load (on the shared executor) ends before a test starts the launcher.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) GlobalHolder.getInstance().getExecutor();
        // Polls up to 200 times at 25 ms and stops once no executor task is active and the ad
        // manager is ready. After about 5 seconds it goes on regardless.
        for (int i = 0; i < 200 && (executor.getActiveCount() > 0 || !AdManager.getInstance().isReady()); i++) {
            Thread.sleep(25);
        }
        // Consent was given at an earlier start, except where a test clears it.
        SPUtils.getInstance().put(ConstantUtils.HAS_SHOW_PRIVACY_AGREE, true);
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Resets what aVipUserGetsNoSplash sets, then reapplies the ad config so the launcher
        // shows the splash again.
        AdConfigParser.canRemove = false;
        AdManager.getInstance().updateAdvertisementConfig(false, true, null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartAsksConsentThenShowsTheSplashUntilItEnds() {
        // Clearing removes the consent flag that setup wrote, along with every other preference,
        // so the consent dialog appears.
        SPUtils.getInstance().clear();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // While consent is pending, the splash container stays hidden.
        assertEquals(View.GONE, activity.findViewById(com.brinoto.R.id.splash_container).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(com.mivonor.R.id.tvContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtils.getInstance().getBoolean(ConstantUtils.HAS_SHOW_PRIVACY_AGREE));
        View splash = activity.findViewById(com.brinoto.R.id.splash_container);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(((ViewGroup) splash).getChildCount() > 0);

        // Five seconds of fake time let the splash run out. Afterwards its container is gone from
        // the view tree and Home fills the content frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.findViewById(com.brinoto.R.id.splash_container));
        // Umeng's init found all it needs (its asms companion too): it toasted no failure.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brinoto.R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void cancelOnTheConsentFinishes() {
        SPUtils.getInstance().clear();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Cancel finishes the activity at once, so the check runs without idling.
        ShadowDialog.getLatestDialog().findViewById(com.mivonor.R.id.tvCancel).performClick();
        assertTrue(activity.isFinishing());
        // The flag stays false because the preferences were cleared and cancel writes no consent.
        assertTrue(!SPUtils.getInstance().getBoolean(ConstantUtils.HAS_SHOW_PRIVACY_AGREE));
    }

    @Test
    public void laterStartGoesStraightToTheSplash() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(com.brinoto.R.id.splash_container).getVisibility());
    }

    @Test
    public void aVipUserGetsNoSplash() {
        // The removal flag, with an expiry one hour ahead in seconds, marks the user as ad-free.
        // The config is reapplied before the activity is built so that the launcher sees it.
        AdConfigParser.canRemove = true;
        AdConfigParser.expireTime = System.currentTimeMillis() / 1000L + 3600;
        AdManager.getInstance().updateAdvertisementConfig(false, true, null, RuntimeEnvironment.getApplication());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(com.brinoto.R.id.splash_container).getVisibility());
    }

    @Test
    public void homeButtonsStartTheirPages() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.brinoto.R.id.content_frame) instanceof HomeFragment);

        // Each row pairs a Home control id with the deeplink id its started intent must carry; the
        // fragments array is matched to it by index.
        int[][] pages = {
                {R.id.lin_gallery, R.id.GalleryPage},
                {R.id.lin_my_creation, R.id.DraftPage},
                {R.id.lin_tutorial, R.id.NewTutorialPage},
                {R.id.ivVip, R.id.ProPage},
                {R.id.menu, R.id.NewSettingsPage},
        };
        Class<?>[] fragments = {GalleryFragment.class, DraftFragment.class, NewTutorialFragment.class,
                VipFragment.class, NewSettingsFragment.class};
        for (int i = 0; i < pages.length; i++) {
            View button = activity.findViewById(pages[i][0]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // Taking the next started intent consumes it, so each iteration sees only the intent
            // its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrinotoFragmentActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pages[i][1], started.getIntExtra("bundle_key_deeplink", 0));

            // Builds the fragment host from the captured intent to check that the deeplink
            // resolves to the expected fragment.
            BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = page.getSupportFragmentManager().findFragmentById(com.brinoto.R.id.content_frame);
            assertTrue(fragments[i].getSimpleName() + " expected, got " + shown, fragments[i].isInstance(shown));
        }
    }

    @Test
    public void updateCheckOffersANewerRelease() throws Exception {
        // Publishes a release numbered 2, "2.0", with these notes; the dialog must show the notes
        // as its message.
        mServer.publishRelease(2, "2.0", "新的动画效果", false);
        Robolectric.buildActivity(SearchActivity.class).setup();
        AlertDialog dialog = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, because the check talks to the server
        // off the main thread and shows its dialog through the looper.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull("no update dialog", dialog);
        assertEquals("新的动画效果", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
    }

    @Test
    public void updateCheckStaysQuietOnTheCurrentRelease() throws Exception {
        Robolectric.buildActivity(SearchActivity.class).setup();
        // With no release published there is nothing to wait for, so it gives a fixed second of
        // polling before checking that no dialog appeared.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
