/*
 * Draws a brush-size preview on a rounded translucent background: in circle mode a filled circle
 * whose size follows the stored radius, otherwise a dashed horizontal arrow whose length follows
 * the same value, scaled so that 100 reaches the maximum. enableCircleMode picks the mode and the
 * circle colour, and both it and setRadius route the incoming value into mRadius or, through
 * getArrowLength, into mArrowLength, which onDraw then reads. The static helpers size lengths as
 * fractions of the screen width so the preview scales with the device; init uses getDashLength for
 * the arrow's dash pattern.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinoto.R;
import com.brinoto.util.Utils;

public class BrushRadiusProgressView extends View {
    private Context mContext = null;
    private Paint mRectPaint;
    private Paint mCirclePaint;
    private Paint mMotionStrokePaint;
    /**
     * Radius value for circle mode; onDraw maps it to dp rather than using it as pixels.
     */
    private int mRadius = 5;
    private boolean circleMode = true;
    /**
     * Arrow length in pixels, produced by getArrowLength from a radius value.
     */
    private int mArrowLength = 5;

    public BrushRadiusProgressView(Context context) {
        this(context, null);
    }

    public BrushRadiusProgressView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public BrushRadiusProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        init();
    }


    /**
     * Draws two 15 dp strokes from the tip (x2, y2) back at 20 degrees either side of the line
     * direction, forming the arrowhead. For the left-to-right horizontal line from drawMotionLine
     * the direction angle is 0, so each stroke ends about 0.94 times its length behind the tip and
     * about 0.34 times it above or below the line.
     */
    private void drawArrow(Canvas canvas, double x1, double y1, double x2, double y2) {
        float angleInRadius = (float) Math.toRadians(20);
        float angle = (float) Math.atan2(y2 - y1, x2 - x1);
        angle += angleInRadius;
        float velLength = Utils.dpToPx(15);
        for (int i = 0; i < 2; i++) {
            canvas.drawLine((float) x2, (float) y2, (float) (x2 - (((double) velLength) * Math.cos(angle))), (float) (y2 - (((double) velLength) * Math.sin(angle))), mMotionStrokePaint);
            // The second pass uses the direction minus 20 degrees, mirroring the first stroke.
            angle = ((float) Math.atan2(y2 - y1, x2 - x1)) - angleInRadius;
        }
    }

    private void drawMotionLine(Canvas canvas) {
        int width = getWidth() / 2;
        int height = getHeight() / 2;

        // Centers a line of about mArrowLength pixels; each half is truncated, so a length of 5
        // gives halves of 2 and a 4-pixel line.
        float x1 = width - (int) (mArrowLength / 2.0f);
        float y1 = height;
        float x2 = width + (int) (mArrowLength / 2.0f);
        float y2 = height;

        canvas.drawLine(x1, y1, x2, y2, mMotionStrokePaint);
        drawArrow(canvas, x1, y1, x2, y2);

        // Marks the arrow's tail with a 4 dp dot in the current circle colour.
        canvas.drawCircle(x1, y1, Utils.dpToPx(mContext, 4), mCirclePaint);

    }


    /**
     * Interpolates linearly between 2% and 20% of the screen width, with radius 100 giving the
     * maximum. For a 1000-pixel-wide screen and radius 50: min 20, max 200, 20 + (int)(180 * 50 /
     * 100f) = 110 pixels. A radius above 100 goes past the maximum and a negative one below the
     * minimum.
     */
    public static int getArrowLength(Context context, int radius) {
        int maxArrowLen = (int) (Utils.getScreenWidth(context) * 0.2f);
        int minArrowLen = (int) (Utils.getScreenWidth(context) * 0.02f);
        int arrowLength = minArrowLen + (int) ((maxArrowLen - minArrowLen) * (int) (radius) / 100f);
        return arrowLength;
    }

    /**
     * This and the next two helpers return a fixed fraction of the screen width truncated to int;
     * on a 1080-pixel screen that is 27, 21 and 43 pixels for 2.5%, 2% and 4%.
     */
    public static int getCircleRadius(Context aContext) {
        return (int) (Utils.getScreenWidth(aContext) * 0.025f);
    }

    public static int getDashLength(Context aContext) {
        return (int) (Utils.getScreenWidth(aContext) * 0.02f);
    }

    public static int getThresholdDistance(Context aContext) {
        return (int) (Utils.getScreenWidth(aContext) * 0.04f);
    }

    private void init() {
        mRectPaint = new Paint();
        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(mContext.getResources().getColor(R.color.black_alpha_80));

        mCirclePaint = new Paint();
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mContext.getResources().getColor(R.color.brinoto_blue_alpha_80));
        mMotionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        mMotionStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMotionStrokePaint.setStrokeWidth((Utils.dpToPx(mContext, 1) * 2));
        float dashLen = getDashLength(mContext);
        // Dashes are dashLen pixels with gaps a quarter as long; shaft and arrowhead strokes share
        // this paint, so both are dashed.
        mMotionStrokePaint.setPathEffect(new DashPathEffect(new float[] { dashLen, dashLen / 4.0f }, 0));
    }

    /**
     * Besides switching modes this sets the circle colour, theme colour in arrow mode and
     * translucent blue in circle mode. The radius only updates the field for the chosen mode, so
     * the other mode keeps its last value.
     */
    public void enableCircleMode(boolean enabled, int radius) {
        circleMode = enabled;
        if (!enabled) {
            mCirclePaint.setColor(mContext.getResources().getColor(R.color.brinoto_theme_color));
            mArrowLength = getArrowLength(mContext, radius);
        } else {
            mCirclePaint.setColor(mContext.getResources().getColor(R.color.brinoto_blue_alpha_80));
            mRadius = radius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background fills the full view bounds with 10-pixel corner radii.
        final RectF oval = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(oval, 10, 10, mRectPaint);
        // The circle radius is mRadius * 0.35 + 5 truncated to whole dp, so radius 5 gives (int)
        // 6.75 = 6 dp and radius 100 gives 40 dp.
        if (circleMode)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, Utils.dpToPx(mContext, (int) ((mRadius * 0.35f + 5))), mCirclePaint);
        else
            drawMotionLine(canvas);
    }

    /**
     * Routes the value by the current mode only; unlike enableCircleMode it leaves the colours
     * unchanged.
     */
    public void setRadius(int radius) {
        if (circleMode)
            mRadius = radius;
        else
            mArrowLength = getArrowLength(mContext, radius);
    }

}
