/*
 * Widens the range to 0..360 and reports drags with slider type HUE. Its drawTrack paints the
 * spectrum and also recolours the thumb, which BaseSeekBar.onDraw draws right after the track.
 */
package com.brinoto.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.brinoto.feed.Enums;

/**
 * Slider over the hue circle, 0..360 degrees: the track shows the colours of the spectrum and the
 * thumb the colour picked.
 */
public class HueColorSlider extends BaseSeekBar {

    public static final int MAX_HUE = 360;

    public HueColorSlider(Context context) {
        this(context, null);
    }

    public HueColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = MAX_HUE;
    }

    public void setHue(int hue) {
        setProgress(hue);
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.HUE;
    }

    @Override
    protected void drawTrack(Canvas canvas, RectF track) {
        // Seven stops 60 degrees apart (0 to 360), so the track starts and ends on the same red,
        // closing the hue circle.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        mTrackPaint.setShader(new LinearGradient(track.left, 0, track.right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(track, mTrackHeight, mTrackHeight, mTrackPaint);
        mTrackPaint.setShader(null);
        // Thumb takes the fully saturated, full-brightness colour of the current hue; for example,
        // progress 120 gives pure green.
        mThumbPaint.setColor(Color.HSVToColor(new float[]{mProgress, 1f, 1f}));
    }
}
