package com.brinoto.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brinoto.feed.Enums;

/**
 * Slider centred on 0 for settings that go both ways (-100..100, for example brightness): the
 * fill runs from the centre to the thumb.
 */
public class TwoWaySlider extends BaseSeekBar {

    public static final int RANGE = 100;

    public TwoWaySlider(Context context) {
        this(context, null);
    }

    public TwoWaySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMin = -RANGE;
        mMax = RANGE;
    }

    /**
     * Moves the thumb to the value, rounded to a whole one and clamped to -100..100.
     */
    public void setProgress(double progress) {
        setProgress((int) Math.round(progress));
    }

    /**
     * True reports the value during a drag; false only when the finger lifts.
     */
    public void notifyWhileDragging(boolean notify) {
        setProgressRunTime(notify);
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.TWOWAY;
    }

    @Override
    protected void drawTrack(Canvas canvas, RectF track) {
        canvas.drawRoundRect(track, mTrackHeight, mTrackHeight, mTrackPaint);
        float center = valueToX(0);
        float thumb = valueToX(mProgress);
        canvas.drawRect(Math.min(center, thumb), track.top, Math.max(center, thumb), track.bottom, mProgressPaint);
    }
}
