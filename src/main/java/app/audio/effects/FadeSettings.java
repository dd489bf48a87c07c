/*
 * Keeps one clip's volume, mute flag and fade durations in milliseconds, and serializes them to
 * JSON through archive. A fade counts only when its duration is positive. Both durations start at
 * -1, so a new instance has no fades, full volume and is unmuted.
 */
package app.audio.effects;

import com.brinoto.features.BaseFilter;
import com.brinoto.features.adjustment.Saveable;

import org.json.JSONException;
import org.json.JSONObject;

public class FadeSettings implements Saveable {
    private float fadeIn;
    private float fadeOut;
    private boolean muted;
    private float volume = 1.0f;

    public FadeSettings() {
        this.fadeIn = -1.0f;
        this.fadeOut = -1.0f;
        BaseFilter.FilterType filterType = BaseFilter.FilterType.ANIMATION_FADE_IN;
        filterType = BaseFilter.FilterType.ANIMATION_FADE_OUT;
    }

    public float getFadeIn() {
        return this.fadeIn;
    }

    @Override
    public JSONObject archive() {
        JSONObject jObj = new JSONObject();
        // Numbers are stored as doubles under volume, mute, fade_in and fade_out. A JSONException
        // is printed and the object built so far is returned.
        try {
            jObj.put("volume", (double) this.volume);
            jObj.put("mute", this.muted);
            jObj.put("fade_in", (double) this.fadeIn);
            jObj.put("fade_out", (double) this.fadeOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    public float getFadeOut() {
        return this.fadeOut;
    }

    public float getVolume() {
        return this.volume;
    }

    public boolean hasFadeIn() {
        return this.fadeIn > 0.0f;
    }

    public boolean hasFadeOut() {
        return this.fadeOut > 0.0f;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public void setFade(BaseFilter.FilterType filterType, BaseFilter.FilterType fadeType, long duration) {
        // Only ANIMATION_IN and ANIMATION_OUT set a duration; any other type changes nothing.
        switch (filterType) {
            case ANIMATION_IN:
                this.fadeIn = (float) duration;
                return;
            case ANIMATION_OUT:
                this.fadeOut = (float) duration;
                return;
            default:
                return;
        }
    }
}
