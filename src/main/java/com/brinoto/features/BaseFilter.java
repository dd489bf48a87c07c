/*
 * Lists the effect kinds (blends, colour adjustments, preset filters, animations, pulses and fade
 * steps) as a single enum, each giving a numeric position through getPosition. Constants built
 * with an integer report that integer, and all others report their declaration ordinal. Positions
 * from the two schemes can coincide, so a position does not identify a constant by itself.
 */
package com.brinoto.features;

public class BaseFilter {

    public enum FilterType {
        // Blends
        BLEND_NORMAL,
        BLEND_SCREEN,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SOFTLIGHT,
        BLEND_HARDLIGHT,
        BLEND_LIGHTEN,
        BLEND_DARKEN,
        BLEND_DODGE,
        BLEND_BURN,
        BLEND_EXCLUSION,
        BLEND_LUMINOSITY,
        BLEND_COLOR,
        BLEND_HUE,

        BLEND,

        //adjustment
        EXPOSURE,
        CONTRAST,
        BRIGHTNESS,
        GAMMA,
        WARMTH,
        TINT,
        HUE,
        SATURATION,
        RED,
        GREEN,
        BLUE,
        ADJUSTMENT,

        filter,

        // Filters
        FILTER_NONE,
        FILTER_VIVID,
        FILTER_VINCI,
        FILTER_NOSTALGIA,
        FILTER_GRUNGE,
        FILTER_LOMO,
        FILTER_CLASSIC,
        FILTER_NOIR,
        FILTER_MORNING,
        FILTER_MEMORY,
        FILTER_POSTCARD,
        FILTER_MARS,
        FILTER_COLD,
        FILTER_BLEACH,
        FILTER_CLARITY,
        FILTER_BNW_NORMAL,
        FILTER_BNW_DRAMA,
        FILTER_DARK,
        FILTER_SUNLIT,
        FILTER_NATURE,

        // Animation
        ANIM_NONE(0),
        ANIM_SHIFT1(1),
        ANIM_SHIFT2(2),
        ANIM_SHIFT3(3),
        ANIM_SHIFT4(4),
        ANIM_ROTATE(5),
        ANIM_BLUR(6),
        ANIM_DROPLET(7),
        ANIM_ZOOM(8),
        ANIM_SHAKE(9),
        ANIM_GLITCH(10),
        ANIM_WARP(11),
        ANIM_PIXELZE(12),

        /**
         * These reuse the values 1 to 9 already given to ANIM_SHIFT1 through ANIM_ZOOM, so
         * PULSE_TWIRL.getPosition() and ANIM_SHIFT1.getPosition() both return 1.
         */
        PULSE_TWIRL(1),
        PULSE_SWIRL(2),
        PULSE_PINCH(3),
        PULSE_WAVE(4),
        PULSE_SHIFT(5),
        PULSE_BULGE(6),
        PULSE_ROTATE(7),
        PULSE_ZOOM(8),
        PULSE_TRANSLATE(9),
        SHADOW,
        HIGHLIGHT,
        ANIMATION_FADE_IN,
        ANIMATION_FADE_OUT,
        ANIMATION_OUT,
        ANIMATION_IN,
         FADE;

        /**
         * The value -1 marks a constant created through the no-argument constructor; getPosition
         * treats it as absent.
         */
        private int position = -1;

        /**
         * Returns the explicit number when one was given, otherwise the ordinal. For example,
         * ANIM_NONE has ordinal 48 but returns 0, while SHADOW has no number and returns its
         * ordinal, 70. Inserting or reordering constants changes the result for every constant
         * without an explicit number.
         */
        public int getPosition() {
            if (position != -1) {
                return position;
            } else {
                return this.ordinal();
            }
        }

        private FilterType(int position) {
            this.position = position;
        }

        /**
         * Leaves position at -1 so that getPosition falls back to ordinal().
         */
        private FilterType() {
        }
    }
}
