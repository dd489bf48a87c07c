/*
 * Only changes how the track is drawn; range, thumb and drag reporting come from BaseSeekBar. No
 * progress fill is drawn, so the gradient and the thumb alone show the setting.
 */
package com.brinoto.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Slider whose track fades from a start colour to an end colour (0..100), for settings between
 * two tints.
 */
public class ColorGradientSlider extends BaseSeekBar {

    private int mStartColor;
    private int mEndColor;

    public ColorGradientSlider(Context context) {
        this(context, null);
    }

    public ColorGradientSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until setStartEndColor is called, the gradient runs from the track paint's colour to the
        // progress paint's colour.
        mStartColor = mTrackPaint.getColor();
        mEndColor = mProgressPaint.getColor();
    }

    public void setStartEndColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        invalidate();
    }

    @Override
    protected void drawTrack(Canvas canvas, RectF track) {
        // The gradient is rebuilt on every draw from the track's current bounds, and the shader is
        // cleared right after so the paint is left plain.
        mTrackPaint.setShader(new LinearGradient(track.left, 0, track.right, 0, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(track, mTrackHeight, mTrackHeight, mTrackPaint);
        mTrackPaint.setShader(null);
    }
}
