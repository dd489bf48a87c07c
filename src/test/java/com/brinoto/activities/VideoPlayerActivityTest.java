/*
 * Opens the tutorial carousel and checks each page's playback by reading the video view's private
 * MediaPlayer through reflection: its state, looping and left volume. It then checks a page change
 * and the cancel button. A second test taps "watch the tutorial" on page 0 and checks that the
 * fragment host's web page is started with the clip's address. Both tests give every clip 4000 ms
 * of fake media info so the host's player can prepare it.
 */
package com.brinoto.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.brinoto.R;
import com.brinoto.scalablevideo.ScalableVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial carousel: each page loops its bundled clip, muted; the host's player plays any clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Reads mMediaPlayer from the video view on the adapter's page view. This works only for pages
     * whose views the adapter has already built.
     */
    private static MediaPlayer playerOn(ViewPager pager, int page) throws Exception {
        VideoPlayerActivity.ViewPagerAdapter adapter = (VideoPlayerActivity.ViewPagerAdapter) pager.getAdapter();
        ScalableVideoView video = adapter.getView(page).findViewById(R.id.bgVideoView);
        Field field = ScalableVideoView.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(video);
    }

    /**
     * Opened on page 3 it plays that clip; a swipe to page 4 plays the next one and stops it.
     * (Pages from 5 on slow their clip down through PlaybackParams, which the host's player lacks.)
     */
    @Test
    public void pagesPlayTheirClipsInALoop() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The "param" extra chooses the page the carousel opens on.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("param", 3);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        // One second of fake time lets the clip prepare and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        MediaPlayer third = playerOn(pager, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(third).getState());
        assertTrue(third.isLooping());
        // A left volume of 0 is how the muted playback shows up on the host's player.
        assertEquals(0f, shadowOf(third).getLeftVolume(), 0f);

        // Moves to page 4 only, staying below the pages that need PlaybackParams.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOn(pager, 4)).getState());
        // After the swipe, page 3's player has left the STARTED state.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(third).getState());
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Without the YouTube app or a Custom Tabs browser, "watch the tutorial" opens the clip's web page. */
    @Test
    public void watchTutorialFallsBackToTheWebPage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Without the extra, the carousel opens on page 0.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ((VideoPlayerActivity.ViewPagerAdapter) pager.getAdapter()).getView(0).findViewById(R.id.txtWatchTutorial).performClick();

        // The fallback starts the fragment host; the deeplink picks WebPage and the first extra
        // parameter carries the clip's address.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.id.WebPage, web.getIntExtra("bundle_key_deeplink", 0));
        assertEquals("http://www.youtube.com/watch?v=_52eCGwjZn4", web.getStringExtra("bundle_key_deeplink_extraparam1"));
    }
}
