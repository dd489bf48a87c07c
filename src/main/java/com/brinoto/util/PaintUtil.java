package com.brinoto.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints of the crop box (FixedRectangleShapeManager). The thickness getters are plain dp values,
 * read in static initialisers, so they touch no resources.
 */
public class PaintUtil {
    private static final float CORNER_THICKNESS_DP = 5;
    private static final float LINE_THICKNESS_DP = 3;
    private static final float GUIDELINE_THICKNESS_PX = 1;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    private static final int GUIDELINE_COLOR = 0xAAFFFFFF;
    private static final int BACKGROUND_COLOR = 0xB0000000;

    /**
     * Thickness of the corner handles, in dp.
     */
    public static float getCornerThickness() {
        return CORNER_THICKNESS_DP;
    }

    /**
     * Thickness of the box border, in dp.
     */
    public static float getLineThickness() {
        return LINE_THICKNESS_DP;
    }

    /**
     * Semi-transparent stroke for the box border.
     */
    public static Paint newBorderPaint(Context context) {
        return newStrokePaint(BORDER_COLOR, dpToPx(context, LINE_THICKNESS_DP));
    }

    /**
     * Thin stroke for the rule-of-thirds guidelines.
     */
    public static Paint newGuidelinePaint() {
        return newStrokePaint(GUIDELINE_COLOR, GUIDELINE_THICKNESS_PX);
    }

    /**
     * Dark fill for the area outside the box.
     */
    public static Paint newBackgroundPaint() {
        Paint paint = new Paint();
        paint.setColor(BACKGROUND_COLOR);
        return paint;
    }

    /**
     * Opaque white stroke for the corner handles.
     */
    public static Paint newCornerPaint(Context context) {
        return newStrokePaint(Color.WHITE, dpToPx(context, CORNER_THICKNESS_DP));
    }

    private static Paint newStrokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
