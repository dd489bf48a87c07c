/*
 * Robolectric tests of the settings page. The page is opened through the deeplink extra with a
 * stubbed media player, so its background clip can play. tapRow scans the rows under llParent for
 * a matching title text, clicks that row and returns the next started intent. Because that intent
 * is consumed, each call sees only what its own tap started. The tests then check each intent's
 * target class, action, data or deeplink extras.
 */
package com.brinoto.fragments;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Taps the settings row with this title and returns what it started. */
    private static Intent tapRow(BrinotoFragmentActivity page, String title) {
        // Rows without a text view are skipped. contentEquals compares the title with the view's
        // CharSequence directly, with no toString needed.
        ViewGroup list = page.findViewById(R.id.llParent);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                // Returns null if the row started nothing; later dereferences would then fail the
                // test.
                return shadowOf(page).getNextStartedActivity();
            }
        }
        // A missing title fails the test by name, not with a null pointer.
        throw new AssertionError("no row " + title);
    }

    /** The editor's settings page (SettingsPage). */
    private static BrinotoFragmentActivity openSettings() {
        // The host plays the page's raw background clip as a phone does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The deeplink extra picks which page BrinotoFragmentActivity shows; here it is the
        // settings page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", R.id.SettingsPage);
        BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class, intent).setup().get();
        // Runs work the page posted during setup before rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Its rows start the tutorial, share, feedback mail and the agreement pages. */
    @Test
    public void rowsStartTheirScreens() {
        BrinotoFragmentActivity page = openSettings();

        assertEquals(VideoPlayerActivity.class.getName(), tapRow(page, "教程").getComponent().getClassName());
        // The share row starts a chooser, so the real send intent is read from its EXTRA_INTENT.
        Intent share = tapRow(page, "分享应用").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在用 Live Photo"));
        Intent mail = tapRow(page, "意见反馈");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        Intent terms = tapRow(page, "用户协议");
        // The agreement row opens the in-app web page, passing the address as the first extra
        // parameter.
        assertEquals(R.id.WebPage, terms.getIntExtra("bundle_key_deeplink", 0));
        assertEquals("http://data.app.example/common/user_policy_cn.html", terms.getStringExtra("bundle_key_deeplink_extraparam1"));
    }

    /** Rate opens the market, the video card the VIP page, and the help row the assist list with the walk-through and the account settings. */
    @Test
    public void rateGoPremiumAndHelpStartTheirPages() {
        BrinotoFragmentActivity page = openSettings();
        assertEquals("market://details?id=com.czp.motion", tapRow(page, "给我们评分").getDataString());
        // The video card is a view of its own, not a titled row, so it is clicked directly.
        page.findViewById(R.id.cardBgVideoView).performClick();
        assertEquals(R.id.ProPage, shadowOf(page).getNextStartedActivity().getIntExtra("bundle_key_deeplink", 0));

        // The help row's result is not checked. After idling, the rows of the list it opens are
        // found by the same title scan.
        tapRow(page, "帮助");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.WalkThrough, tapRow(page, "功能介绍").getIntExtra("bundle_key_deeplink", 0));
        // This page id comes from the other R class, not the one imported.
        assertEquals(com.czp.motion.R.id.NewSettingsPage, tapRow(page, "我的数据").getIntExtra("bundle_key_deeplink", 0));
    }
}
