/*
 * Drives the settings screen hosted in BrinotoFragmentActivity, which is opened through a deeplink
 * id extra. Tests click its rows and follow each started intent into the next page. The helpers
 * open a page and drain the main looper, click a row and return the intent it started, and confirm
 * the latest AlertDialog. The logout and delete-account rows only show once a user has been saved
 * through User.
 */
package com.mivonor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinoto.activities.BrinotoFragmentActivity;
import com.bumptech.glide.Glide;
import com.chrome.tabs.WebViewFragment;
import com.mivonor.R;
import com.mivonor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page (Home's menu → NewSettingsPage) and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingsFragmentTest {

    private static BrinotoFragmentActivity open(Intent intent) {
        // setup runs create through resume. Idling the main looper afterwards lets posted work,
        // such as fragment transactions, finish before any views are looked up.
        BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static BrinotoFragmentActivity openSettings() {
        // The extra carries a destination id from the com.czp.motion R class, which selects the
        // settings page as the hosted screen.
        return open(new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", com.czp.motion.R.id.NewSettingsPage));
    }

    private static Intent click(BrinotoFragmentActivity page, int id) {
        page.findViewById(id).performClick();
        // Returns null when the click started no activity; tests use this to tell dialog-only rows
        // from rows that open a page. Each call also consumes the recorded intent, so the next
        // click sees only its own.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The web page a link opens loads that link's URL. */
    private static void assertOpensWebPage(Intent started, String title, String url) {
        assertEquals(title, started.getStringExtra("bundle_actionbar_title"));
        BrinotoFragmentActivity web = open(started);
        // The opened page must host a WebViewFragment in content_frame before its WebView's last
        // loaded URL is compared.
        assertTrue(web.getSupportFragmentManager().findFragmentById(com.brinoto.R.id.content_frame) instanceof WebViewFragment);
        WebView webView = web.findViewById(R.id.webViewPage);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private static void confirm() {
        // Clicks the positive button of whichever AlertDialog was shown last, then idles the
        // looper so the click's posted work runs before the assertions. It throws if no dialog has
        // been shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row opens its page, sheet or dialog; About shows the app and its two agreement pages. */
    @Test
    public void rowsOpenTheirPages() {
        BrinotoFragmentActivity page = openSettings();
        // With no user signed in, the logout and delete-account rows start hidden.
        assertEquals(View.GONE, page.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llDeleteAccount).getVisibility());

        assertOpensWebPage(click(page, R.id.llUserAgreement), "用户协议", "http://data.example/common/user_policy.html");
        assertOpensWebPage(click(page, R.id.llPrivacyAgreement), "隐私政策", "https://data.example/doc/privacy_policy.html");
        // Share goes through a chooser, so the shared text sits in the wrapped intent under
        // EXTRA_INTENT rather than on the chooser itself.
        Intent share = click(page, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("《Live Photo》"));
        // Rate opens the store listing by package id through a market: URI.
        assertEquals("market://details?id=com.czp.motion", click(page, R.id.llRate).getDataString());
        // The contact row starts no activity and shows a dialog instead; the next line checks that
        // dialog's message.
        assertNull(click(page, R.id.llContract));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("如遇问题"));

        // About opens another hosted page. Its agreement links differ from those on the settings
        // rows, so both pairs are checked.
        BrinotoFragmentActivity about = open(click(page, R.id.llAbout));
        assertEquals("Live Photo", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertOpensWebPage(click(about, R.id.tvUserAgreement), "用户协议", "http://docs.app-maker.example/common/user_policy_cn.html");
        assertOpensWebPage(click(about, R.id.tvPrivacyAgreement), "隐私政策", "https://docs.app-maker.example/doc/privacy_policy_live_photo_pic.html");
    }

    /** Clearing the image cache, once confirmed, empties Glide's disk cache folder. */
    @Test
    public void cleanImageCacheEmptiesTheCacheFolder() throws Exception {
        // A phone starts a new process, without the Glide (and cache folder) of an earlier test.
        Glide.tearDown();
        // The file is written after tearDown so that it lands in the folder the fresh Glide will
        // use. Its contents do not matter, only that it exists.
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "photo.0");
        Files.write(cached.toPath(), new byte[16]);
        BrinotoFragmentActivity page = openSettings();
        // Cleaning the image cache starts no activity; it asks for confirmation first, which
        // confirm accepts.
        assertNull(click(page, R.id.llCleanImageCache));
        confirm();
        assertEquals("清除图片缓存成功", ShadowToast.getTextOfLatestToast());
        // The file can still exist when the toast appears. The test therefore polls up to 400
        // times, 25 ms apart (about 10 seconds), until the file is gone.
        for (int i = 0; i < 400 && cached.exists(); i++) {
            Thread.sleep(25);
        }
        assertFalse(cached.exists());
    }

    /**
     * Saves a minimal user with only an id. That is enough for the settings page to show its
     * signed-in rows.
     */
    private static void signIn() {
        User user = new User();
        user.id = "42";
        User.saveUser(user);
    }

    /** Signed in, logout (one confirmation) and account deletion (two) sign out, forget the user and close. */
    @Test
    public void logoutAndDeleteAccountSignOut() {
        signIn();
        BrinotoFragmentActivity page = openSettings();
        assertEquals(View.VISIBLE, page.findViewById(R.id.logout).getVisibility());
        // Logout needs one confirmation. After it, the toast, the cleared login state and the
        // finishing page are all checked.
        page.findViewById(R.id.logout).performClick();
        confirm();
        assertEquals("已成功退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
        assertNull(User.tryLogin());
        assertTrue(page.isFinishing());

        signIn();
        // A new page is opened because the previous one is already finishing.
        page = openSettings();
        page.findViewById(R.id.llDeleteAccount).performClick();
        confirm();
        // Deletion asks twice: after the first confirmation the user is still signed in. Only the
        // second confirmation removes the stored user and closes the page.
        assertTrue(User.isLogin());
        confirm();
        assertNull(User.tryLogin());
        assertTrue(page.isFinishing());
    }
}
