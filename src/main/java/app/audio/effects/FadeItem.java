/*
 * Acts as the volume envelope of one clip. volumeAt returns silence outside the clip's timeline
 * range, and otherwise applies a linear fade-in from the range start and a fade-out to its end,
 * scaled by the settings' volume. Each fade the constructor enables lasts 1000 ms. FadeItemFactory
 * uses start as the timeline range and end as the range read from the source.
 */
package app.audio.effects;

import android.util.Log;

import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;

import com.mediaframework.composition.items.VolumeEnvelope;
import com.brinoto.features.BaseFilter;

import java.util.UUID;

public class FadeItem extends VolumeEnvelope {
    private String filePath;
    private TimeRange end;
    private TimeRange start;
    private FadeSettings fade;

    public FadeItem(boolean applyFadeInFilter, boolean applyFadeOutFilter) {
        UUID.randomUUID();
        this.fade = new FadeSettings();
        if (applyFadeInFilter) {
            fade.setFade(BaseFilter.FilterType.ANIMATION_IN,
                    BaseFilter.FilterType.ANIMATION_FADE_IN, 1000);
        }
        if (applyFadeOutFilter) {
            fade.setFade(BaseFilter.FilterType.ANIMATION_OUT,
                    BaseFilter.FilterType.ANIMATION_FADE_OUT, 1000);
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEnd(TimeRange timeRange) {
        this.end = timeRange;
    }

    public TimeRange getEnd() {
        return this.end;
    }

    public void setStart(TimeRange timeRange) {
        this.start = timeRange;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public TimeRange getStart() {
        return this.start;
    }

    @Override
    public float volumeAt(Duration duration) {
        // Muted settings, or a time outside the start range, give 0.
        if (this.fade.isMuted() || !getStart().contains(duration)) {
            return 0.0f;
        }
        if (!(this.fade.hasFadeIn() || this.fade
                .hasFadeOut())) {
            return this.fade.getVolume();
        }

        // All times from here on are in milliseconds.
        float current = duration.toMillis();
        float fadeInDuration = this.fade.getFadeIn();
        float fadeOutDuration = this.fade.getFadeOut();
        float fadeInStart = getStart().start.toMillis();
        float fadeOutEnd = getStart().getEnd().toMillis();
        float volume = 1.0f;
        float fadeInEnd = fadeInStart + fadeInDuration;
        // The fade-in ramps from silence. At the clip start the factor is 0.0, and
        // it reaches 1.0 after 1000 ms.
        if (this.fade.hasFadeIn() && fadeInEnd >= current) {
            volume = interpolate(current, fadeInStart, fadeInEnd, 0.0f, 1.0f);
        }

        // Example: a start range of 3000–7000 ms with both fades gives a fade-out from 6000 to
        // 7000, so 6500 ms → 0.5. If the two fades overlap, the fade-out begins from the fade-in's
        // value instead of 1.
        float fadeOutStart = fadeOutEnd - fadeOutDuration;
        if (this.fade.hasFadeOut() && fadeOutStart <= current) {
            volume = interpolate(current, fadeOutStart, fadeOutEnd, volume, 0.0f);
        }
        Log.d("Test", "Factor is " + volume + ", " + current);
        return volume * this.fade.getVolume();
    }

    /**
     * Maps value linearly from the input range onto the output range. An empty input range with
     * value at its start gives 0/0, and that NaN returns outputMax.
     */
    public float interpolate(float value, float inputMin, float inputMax, float outputMin, float outputMax) {
        float result = outputMin + (((value - inputMin) / (inputMax - inputMin)) * (outputMax - outputMin));
        if (Float.isNaN(result)) {
            return outputMax;
        }
        return result;
    }
}
