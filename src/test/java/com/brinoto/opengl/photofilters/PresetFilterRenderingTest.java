/*
 * Runs preset filter groups through the GPU image renderers' surface creation, sizing and drawing,
 * then inspects the filters afterwards. The helpers build a one-colour photo and a group that
 * mixes plain adjustments with nested preset filters. The leaves helper flattens nested groups so
 * every drawn filter can be checked. Each test follows the renderer's lifecycle in order: image
 * set, surface created, surface sized, then frames drawn. One test also checks the editor
 * renderer's recording and rendering callbacks, and one changes a blur after initialisation and
 * checks on the next frame that its passes were replaced.
 */
package com.brinoto.opengl.photofilters;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUImageRenderer;
import com.brinoto.opengl.gpufilterextensions.CustomGPUImageContrastFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageLevelsFilter;
import com.brinoto.opengl.video.VideoGPUImage;
import com.brinoto.opengl.video.VideoGPUImageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Preset filter groups through the renderers' set-up and draw. Under Robolectric GL calls do
 * nothing, so this checks the set-up the groups do around them: every filter, nested presets
 * included, is initialised and sized, and changes after initialisation are followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetFilterRenderingTest {

    /**
     * A 64x48 bitmap of one opaque colour. Its size differs from every surface size used here, so
     * the output sizes checked later come from the surface and not from the image.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        return bitmap;
    }

    /** The filters a group draws, nested groups replaced by theirs. */
    private static List<GPUImageFilter> leaves(GPUImageFilterGroup group) {
        List<GPUImageFilter> leaves = new ArrayList<>();
        // Order is kept depth first: a nested group's leaves are spliced in where the group sits
        // in mFilters.
        for (GPUImageFilter filter : group.mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                leaves.addAll(leaves((GPUImageFilterGroup) filter));
            } else {
                leaves.add(filter);
            }
        }
        return leaves;
    }

    /** The filters of the strip's "vivid" case (getFilterForType makes all three, adds two) nested with presets. */
    private static GPUImageFilterGroup presetGroup(Bitmap photo) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.enableRescale();
        CustomGPUImageContrastFilter contrast = new CustomGPUImageContrastFilter();
        contrast.setContrast(1.2f);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
        saturation.setSaturation(1.15f);
        GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
        levels.setMin(0f, 1.1f, 1f);
        group.addFilter(contrast);
        group.addFilter(saturation);
        group.addFilter(levels);
        // The same photo bitmap goes to the two preset filters that take one, after the plain
        // contrast, saturation and levels filters.
        group.addFilter(new DailyMemoryFilter(photo));
        group.addFilter(new BnwFilter(BnwFilter.Mode.NOIR));
        group.addFilter(new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM));
        group.addFilter(new DailyClarityFilter(photo));
        return group;
    }

    @Test
    public void presetGroupSetsUpAndDrawsThroughTheRenderer() {
        Bitmap photo = photo();
        GPUImageFilterGroup group = presetGroup(photo);
        GPUImageRenderer renderer = new GPUImageRenderer(group);
        renderer.setImageBitmap(photo, false);

        // GL10 and EGLConfig are passed as null; the set-up code around the no-op GL calls still
        // runs.
        renderer.onSurfaceCreated(null, null);
        // 320x240 is five times the photo's 64x48, and every leaf must report this surface size as
        // its output size.
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);

        List<GPUImageFilter> leaves = leaves(group);
        // Fourteen leaves once every nested group is flattened; the expected value changes if any
        // preset gains or loses a filter.
        assertEquals(3 + 4 + 3 + 2 + 2, leaves.size());
        for (GPUImageFilter leaf : leaves) {
            // The simple class name is the assertion message, so a failure names the filter that
            // was missed.
            assertTrue(leaf.getClass().getSimpleName(), leaf.isInitialized());
            assertEquals(leaf.getClass().getSimpleName(), 320, leaf.getOutputWidth());
            assertEquals(leaf.getClass().getSimpleName(), 240, leaf.getOutputHeight());
        }
    }

    @Test
    public void editorRendererDrawsAPresetAndHandsRecordedFramesOn() {
        Bitmap photo = photo();
        VideoGPUImageRenderer renderer = new VideoGPUImageRenderer(new GPUImageFilter());
        // The constructor's plain filter is swapped for a preset before any surface exists.
        renderer.setFilter(new BnwFilter(BnwFilter.Mode.DRAMA));
        renderer.setScaleType(VideoGPUImage.ScaleType.CENTER_INSIDE);
        renderer.setImageBitmap(photo, false);
        renderer.setImageScaleAndTranslation(2f, 0.5f, -0.25f);
        // One-element arrays let the lambdas below count calls, since captured locals must be
        // effectively final.
        final int[] recorded = {0};
        final int[] rendered = {0};
        renderer.setRecorderListener((context, texture) -> recorded[0]++);
        renderer.setRenderingListener(timestamp -> rendered[0]++);

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        // Recording is still off, so the first frame reaches the rendering listener only.
        assertEquals(0, recorded[0]);
        renderer.enableRecording(true);
        renderer.onDrawFrame(null);

        // After enableRecording(true), the second frame goes to the recorder once, and the
        // rendering listener has now fired for both frames.
        assertEquals(1, recorded[0]);
        assertEquals(2, rendered[0]);
        // The image width reads back the bitmap's 64 pixels, not the 320-pixel surface, and the x
        // translation is the second argument of setImageScaleAndTranslation.
        assertEquals(64, renderer.getImageWidth());
        assertEquals(0.5f, renderer.getXTranslation(), 0f);
    }

    @Test
    public void filtersReplacedAfterInitialisationAreSetUpAndTheOldOnesFreed() {
        GPUImageOptimizedGaussianBlurFilter blur = new GPUImageOptimizedGaussianBlurFilter();
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new DailyLomoFilter());
        group.addFilter(blur);
        GPUImageRenderer renderer = new GPUImageRenderer(group);
        renderer.setImageBitmap(photo(), false);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 200, 100);
        renderer.onDrawFrame(null);
        // The blur's current passes are copied into a new list so those objects stay reachable
        // after setBlurRadius replaces them.
        List<GPUImageFilter> oldPasses = new ArrayList<>(blur.mFilters);

        // Changing the radius after initialisation replaces the passes, and the next frame must
        // initialise the new ones at the 200x100 surface size.
        blur.setBlurRadius(8);
        renderer.onDrawFrame(null);

        // Each replaced pass must be torn down, so it reports as not initialised.
        for (GPUImageFilter pass : oldPasses) {
            assertFalse(pass.isInitialized());
        }
        assertEquals(2, blur.mFilters.size());
        for (GPUImageFilter pass : blur.mFilters) {
            assertTrue(pass.isInitialized());
            assertEquals(200, pass.getOutputWidth());
        }
    }
}
