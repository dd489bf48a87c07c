package app.audio.effects;

import android.app.Application;

import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The volume envelope of one looped clip: 1 s fades inside its timeline range (start). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FadeItemTest {

    private static FadeItem clip(boolean fadeIn, boolean fadeOut, float startSeconds, float lengthSeconds) {
        FadeItem item = new FadeItem(fadeIn, fadeOut);
        item.setStart(TimeRange.of(Duration.fromSeconds(startSeconds), Duration.fromSeconds(lengthSeconds)));
        item.setEnd(TimeRange.of(Duration.zero(), Duration.fromSeconds(lengthSeconds)));
        return item;
    }

    private static float at(FadeItem item, long millis) {
        return item.volumeAt(Duration.fromMicros(millis * 1000));
    }

    /** A middle clip at 3–5 s rises from silence to full over its first second and falls to silence over its last. */
    @Test
    public void middleClipFadesInFromSilenceAndOutToSilence() {
        FadeItem item = clip(true, true, 3f, 2f);
        assertEquals(0f, at(item, 2999), 0f);
        assertEquals(0f, at(item, 3000), 1e-4f);
        assertEquals(0.5f, at(item, 3500), 1e-4f);
        assertEquals(1f, at(item, 4000), 1e-4f);
        assertEquals(0.5f, at(item, 4500), 1e-4f);
        assertEquals(0.001f, at(item, 4999), 1e-4f);
        assertEquals(0f, at(item, 5000), 0f);
    }

    /** The first clip starts at full volume and the last one keeps it to its end. */
    @Test
    public void firstAndLastClipsKeepFullVolumeAtTheOpenEnds() {
        assertEquals(1f, at(clip(false, true, 0f, 2f), 0), 0f);
        assertEquals(1f, at(clip(true, false, 3f, 2f), 4999), 0f);
    }

    /** In a 1 s clip the fade-out starts at once, from the fade-in's level: 0.5 halfway down is 0.25. */
    @Test
    public void overlappingFadesMultiply() {
        assertEquals(0.25f, at(clip(true, true, 0f, 1f), 500), 1e-4f);
    }
}
