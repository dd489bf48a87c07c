package com.brinoto.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.opengl.video.VideoGPUImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

/**
 * The editor's filter strip. The host has no EGL, so GPUImage can't draw the thumbnails here and
 * a filter leaves the photo's pixels as they are; the strip, the choice and the photo swap are
 * the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterHorizScrollViewTest {

    @Rule
    public final EditorScreen mScreen = new EditorScreen();

    @Test
    public void pickedFilterIsMarkedAndReplacesThePhotoShown() {
        mScreen.tapTool(7);
        VideoGPUImageView preview = EditorScreen.find(mScreen.activity.getWindow().getDecorView(), VideoGPUImageView.class);
        Bitmap shown = preview.getGPUImage().getCurrentBitmap();

        mScreen.list(R.id.bottomToolbarSlider).getChildAt(1).performClick();
        EditorScreen.idle(300);

        RecyclerView filters = mScreen.list(R.id.bottomToolbarSlider);
        assertFalse(filters.getChildAt(1).findViewById(R.id.viewBg).getBackground() instanceof ColorDrawable);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) filters.getChildAt(0).findViewById(R.id.viewBg).getBackground()).getColor());
        assertNotSame(shown, preview.getGPUImage().getCurrentBitmap());
    }
}
