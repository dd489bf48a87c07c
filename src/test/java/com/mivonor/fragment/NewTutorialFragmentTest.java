/*
 * Opens the tutorial screen through the deeplink extra and checks its step texts. It also checks
 * the heights given to four ScalableVideoViews, and that each one's MediaPlayer is playing,
 * looping and muted.
 */
package com.mivonor.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.scalablevideo.ScalableVideoView;
import com.mivonor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTutorialFragmentTest {

    /** Home's tutorial page: four muted looping clips, sized to the screen width by their aspect ratios, with their steps. */
    @Test
    public void fourClipsPlayWithTheirSteps() {
        // The host plays the raw clips as a phone does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", com.czp.motion.R.id.NewTutorialPage);
        // The media info provider is set before setup so that the players created while the page
        // starts can prepare. The idle then runs their queued callbacks so they reach the playing
        // state.
        BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, page.findViewById(R.id.tvTitle1).getVisibility());
        assertEquals("步骤3：蒙版锁定", ((TextView) page.findViewById(R.id.tvTitle4)).getText().toString());
        DisplayMetrics metrics = page.getResources().getDisplayMetrics();
        // The expected width is the screen width minus 60 dp, and each height is that width
        // divided by the clip's ratio, truncated. On a 320 px wide screen at density 1 the width
        // is 260, so video1 gets (int)(260 / 1.58) = 164 and video2 gets (int)(260 / 0.7157) =
        // 363.
        float width = metrics.widthPixels - 60 * metrics.density;
        int[] videos = {R.id.video1, R.id.video2, R.id.video3, R.id.video4};
        float[] ratios = {1.58f, 0.7157f, 0.7455f, 0.79f};
        for (int i = 0; i < videos.length; i++) {
            ScalableVideoView video = page.findViewById(videos[i]);
            assertEquals((int) (width / ratios[i]), video.getLayoutParams().height);
            // The player is read from the view's private mMediaPlayer field, so renaming that
            // field breaks this test.
            MediaPlayer player = ReflectionHelpers.getField(video, "mMediaPlayer");
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
            // A left volume of exactly 0 is taken as the muted clip.
            assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        }
    }
}
