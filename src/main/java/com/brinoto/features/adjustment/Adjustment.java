/*
 * Holds one integer setting for each of thirteen colour adjustments and a separate progress value.
 * Settings are loaded from a JSON object, reset to zero or copied. adjustFilters and
 * getAdjustmentProgress map a BaseFilter.FilterType to the matching setting. Gson serialises the
 * fields under their flip-prefixed names, whereas init reads plain names such as "brightness".
 */
package com.brinoto.features.adjustment;

import com.google.gson.annotations.SerializedName;
import com.brinoto.features.BaseFilter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Adjustment implements Serializable {

    @SerializedName("flipBrightness")
    public int flipBrightness;

    @SerializedName("flipGaama")
    public int flipGaama;

    @SerializedName("flipContrast")
    public int flipContrast;

    @SerializedName("flipExposure")
    public int flipExposure;

    @SerializedName("flipWarmth")
    public int flipWarmth;

    @SerializedName("flipHue")
    public int flipHue;

    @SerializedName("flipTint")
    public int flipTint;

    @SerializedName("flipSaturation")
    public int flipSaturation;

    @SerializedName("flipRed")
    public int flipRed;

    @SerializedName("flipGreen")
    public int flipGreen;

    @SerializedName("flipBlue")
    public int flipBlue;

    @SerializedName("flipShadow")
    public int flipShadow;

    @SerializedName("flipHighlight")
    public int flipHighlight;

    /**
     * Holds the value for whichever adjustment was last selected. It is not one of the thirteen
     * settings, and reset and copy leave it out.
     */
    private int progress;


    public Adjustment(JSONObject effect){
        init(effect);
    }

    public Adjustment(){

    }

    /**
     * Loads the setting for the given type into progress. For a type with no setting, such as
     * FILTER_NONE, progress keeps its earlier value.
     */
    public void adjustFilters(BaseFilter.FilterType filterType) {
        switch (filterType) {

            case EXPOSURE:
                progress = this.flipExposure;
                break;

            case CONTRAST:
                progress = this.flipContrast;
                break;

            case BRIGHTNESS:
                progress = this.flipBrightness;
                break;

            case GAMMA:
                progress = this.flipGaama;
                break;

            case WARMTH:
                progress = this.flipWarmth;
                break;

            case TINT:
                progress = this.flipTint;
                break;

            case HUE:
                progress = this.flipHue;
                break;

            case SATURATION:
                progress = this.flipSaturation;
                break;

            case GREEN:
                progress = this.flipGreen;
                break;

            case RED:
                progress = this.flipRed;
                break;

            case BLUE:
                progress = this.flipBlue;
                break;
            case SHADOW:
                progress = this.flipShadow;
                break;
            case HIGHLIGHT:
                progress = this.flipHighlight;


        }
    }

    /**
     * Reads the setting directly without changing progress, unlike adjustFilters.
     */
    public int getAdjustmentProgress(BaseFilter.FilterType filterType) {
        switch (filterType) {

            case EXPOSURE:
                return this.flipExposure;

            case CONTRAST:
                return this.flipContrast;

            case BRIGHTNESS:
                return this.flipBrightness;

            case GAMMA:
                return this.flipGaama;

            case WARMTH:
                return this.flipWarmth;

            case TINT:
                return this.flipTint;

            case HUE:
                return this.flipHue;

            case SATURATION:
                return this.flipSaturation;

            case GREEN:
                return this.flipGreen;

            case RED:
                return this.flipRed;

            case BLUE:
                return this.flipBlue;
            case SHADOW:
                return this.flipShadow;
            case HIGHLIGHT:
                return this.flipHighlight;



        }
        // Reached for any type outside the thirteen adjustments, so callers get the current
        // progress instead of a setting.
        return getProgress();
    }

    /**
     * Reads all thirteen keys as integers in the order below. The first key that is missing or not
     * an integer stops the load.
     */
    public void init(JSONObject jsonObject) {
        try {

            // These keys carry no flip prefix, so JSON written by Gson from this class, which uses
            // the flip names, does not match what init expects.
            this.flipBrightness = jsonObject.getInt("brightness");
            this.flipContrast = jsonObject.getInt("contrast");
            this.flipExposure = jsonObject.getInt("exposure");
            this.flipGaama = jsonObject.getInt("gamma");
            this.flipHue = jsonObject.getInt("hue");
            this.flipSaturation = jsonObject.getInt("saturation");
            this.flipTint = jsonObject.getInt("tint");
            this.flipWarmth = jsonObject.getInt("warmth");
            this.flipRed = jsonObject.getInt("red");
            this.flipGreen = jsonObject.getInt("green");
            this.flipBlue = jsonObject.getInt("blue");
            this.flipShadow = jsonObject.getInt("shadow");
            this.flipHighlight = jsonObject.getInt("highlight");
            // Brightness is taken as the initial selection, so getProgress equals flipBrightness
            // after a full load.
            this.progress = this.flipBrightness;

        } catch (JSONException e) {
            // A failed load is only printed. Fields read before the failing key keep their new
            // values, later fields keep their previous values (zero in a new object), and progress
            // is not set.
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }


    /**
     * Zeroes all thirteen settings, while progress keeps whatever value it had.
     */
    public void reset(){
        flipExposure = 0;
        flipGaama = 0;
        flipBrightness = 0;
        flipContrast = 0;
        flipWarmth = 0;
        flipTint = 0;
        flipHue = 0;
        flipSaturation = 0;
        flipGreen = 0;
        flipRed = 0;
        flipBlue = 0;
        flipShadow = 0;
        flipHighlight = 0;
    }

    /**
     * Copies the thirteen settings into a new object. The copy's progress starts at zero, so call
     * adjustFilters or setProgress on it before relying on getProgress.
     */
    public Adjustment copy() {
        Adjustment adjustment = new Adjustment();

        adjustment.flipBrightness = this.flipBrightness;
        adjustment.flipContrast = this.flipContrast;
        adjustment.flipExposure=this.flipExposure;
        adjustment.flipGaama = this.flipGaama;
        adjustment.flipHue = this.flipHue;
        adjustment.flipSaturation = this.flipSaturation;
        adjustment.flipTint = this.flipTint;
        adjustment.flipWarmth = this.flipWarmth;
        adjustment.flipRed = this.flipRed;
        adjustment.flipGreen = this.flipGreen;
        adjustment.flipBlue = this.flipBlue;
        adjustment.flipShadow = this.flipShadow;
        adjustment.flipHighlight = this.flipHighlight;
        return adjustment;
    }
}
