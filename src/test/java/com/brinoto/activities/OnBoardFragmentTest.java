/*
 * Opens the walk-through in the fragment host activity through its deeplink extra, then drives the
 * Next and Close controls. It checks the pager position, the label shown on the last page, and
 * whether the activity finishes. Both tests start from openWalkThrough, which gives every clip
 * source fake media info so the pages' players can prepare.
 */
package com.brinoto.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBoardFragmentTest {

    /** The walk-through page: Next leads through the pages, and on the last one closes the page. */
    @Test
    public void nextWalksThroughThePagesAndCloses() {
        BrinotoFragmentActivity page = openWalkThrough();
        ViewPager pager = page.findViewById(R.id.viewPager);

        TextView next = page.findViewById(R.id.txtNext);
        // Index of the last page; clicking Next this many times reaches it, as long as each click
        // moves one page.
        int last = pager.getAdapter().getCount() - 1;
        for (int i = 0; i < last; i++) {
            next.performClick();
            // Idling runs the page-change work, which relabels Next and shows Close, before the
            // next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(last, pager.getCurrentItem());
        assertEquals("开始", next.getText().toString());
        assertFalse(page.isFinishing());
        // On the last page, Next finishes the activity directly, so no idle is needed before the
        // check.
        next.performClick();
        assertTrue(page.isFinishing());
    }

    /** Close, which skips the walk-through, is offered on every page but the last. */
    @Test
    public void closeIsOfferedAfterAPageChange() {
        BrinotoFragmentActivity page = openWalkThrough();
        page.findViewById(R.id.txtNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView close = page.findViewById(R.id.txtClose);
        // A single page change is enough to reveal Close, and it is checked before being clicked.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    /** Opens the walk-through page, whose raw clips the host plays as a phone does. */
    private static BrinotoFragmentActivity openWalkThrough() {
        // Every source reports a 3000 ms duration and no preparation delay, so the host's player
        // accepts the raw clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", R.id.WalkThrough);
        BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class, intent).setup().get();
        // Two hundred milliseconds of fake time let the delayed setup and clip preparation
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return page;
    }
}
