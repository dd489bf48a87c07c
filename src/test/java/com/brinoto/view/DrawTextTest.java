/*
 * Checks DrawText's resolution labels by drawing it onto a bitmap canvas and reading Robolectric's
 * text history. With max set to 1, only two labels may be drawn, 360p and then 480p, in that
 * order.
 */
package com.brinoto.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The export dialog's resolution labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawTextTest {

    /** A device that decodes below 1080p: the export dialog passes its locked index, 1. */
    @Test
    public void labelsForADeviceBelow1080pAreTheTwoFreeResolutions() {
        DrawText labels = new DrawText(RuntimeEnvironment.getApplication());
        // 1 is the locked index the export dialog passes, per the test's own doc comment; labels
        // up to that index are drawn.
        labels.setMax(1);
        // The view needs a size before draw, or it has no area to lay its labels on.
        labels.layout(0, 0, 300, 40);
        Canvas drawn = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
        labels.draw(drawn);

        ShadowCanvas canvas = shadowOf(drawn);
        assertEquals(2, canvas.getTextHistoryCount());
        assertEquals("360p", canvas.getDrawnTextEvent(0).text);
        assertEquals("480p", canvas.getDrawnTextEvent(1).text);
    }
}
