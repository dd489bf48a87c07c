/*
 * Robolectric tests of the editor screen, each starting from an editor that @Before opens on the
 * 320x240 gradient photo. They act through EditorDriver, which draws touch strokes on the mask
 * view and taps tool-strip and panel items. Private editor state, such as the overlay's point
 * list, filter, touch mode and selected button, is read by reflection. Background work is waited
 * for with idle or idleUntil before each assertion. Static state that a test changes
 * (User.currentUser, BrinoToApplication.isOverlaySupported) is restored in finally because every
 * test in the process shares it.
 */
package com.brinoto.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.AnimationController;
import com.brinoto.models.Post;
import com.brinoto.view.ExportDialog;
import com.brinoto.view.MaskCutoutView;
import com.brinoto.view.SaveShareActivity;
import com.mivonor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor: motion arrows, anchors and masks drawn on the photo, the animation, the action bar. */
@RunWith(RobolectricTestRunner.class)
public class EditFragmentTest {

    /** Items of the Animate panel (tool 0). */
    private static final int MOTION = 0, PIN = 2, SPEED = 3, MASK = 5;

    /**
     * Replaced before each test by a freshly opened editor.
     */
    private EditorDriver mEditor;

    @Before
    public void openEditor() throws Exception {
        BrinoToApplication.getInstance().setCurrentBitmap(EditorDriver.photo());
        mEditor = EditorDriver.open(new Intent(RuntimeEnvironment.getApplication(), BrinotoActivity.class)
                .putExtras(EditFragment.getBundle(null, R.id.drawer_ripple)));
    }

    /**
     * Reads the overlay's private point list on each call, so every value reflects the strokes
     * drawn so far.
     */
    private List<?> motionPoints() throws Exception {
        return (List<?>) EditorDriver.field(mEditor.overlay, "mMotionPoints");
    }

    /**
     * Idles 100 ms after the tap so that work the button posts has run before the caller asserts.
     */
    private void click(int id) {
        mEditor.activity.findViewById(id).performClick();
        EditorDriver.idle(100);
    }

    @Test
    public void drawnArrowsAndAnchorReachTheMotionFilterAndAnimate() throws Exception {
        // Draws two horizontal arrows from x 60 to 120, then an anchor with a zero-length drag,
        // which acts as a single tap at (250,100).
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        mEditor.drag(60, 120, 120, 120);
        mEditor.pickItem(PIN);
        mEditor.drag(250, 100, 250, 100);

        // Pressing Play hands the drawn points to the motion filter; its metadata holds them as
        // '|'-separated pairs.
        click(R.id.btnPlay);
        Post.Metadata metadata = ((OpenCVMotionFilter) EditorDriver.field(mEditor.overlay, "mMotionFilter")).getMetadata();
        String[] arrows = metadata.getDynamicInitialPoints().split("\\|");
        assertEquals(6, arrows.length);
        assertEquals(6, metadata.getDynamicFinalPoints().split("\\|").length);
        String[] anchor = metadata.getStaticPoints().split(",");
        for (String arrow : arrows) {
            // Every arrow start point lies left of the anchor, as on screen (60–120 against 250),
            // so the point order and scale survive the move into the filter.
            assertTrue(Double.parseDouble(arrow.split(",")[0]) < Double.parseDouble(anchor[0]));
        }
        // The preview thread reports itself animating once its first frame is ready.
        EditorDriver.idleUntil(AnimationController.getInstance()::isAnimating);
        // Re-checks after the wait, because idleUntil returns silently even when its time limit
        // runs out.
        assertTrue(AnimationController.getInstance().isAnimating());

        // The second Play press stops the preview.
        click(R.id.btnPlay);
        assertFalse(AnimationController.getInstance().isAnimating());
        // A preview's set-up that reports it ready after it was stopped doesn't start it again.
        AnimationController.getInstance().setAnimating(true);
        assertFalse(AnimationController.getInstance().isAnimating());
    }

    /**
     * Two equal strokes are drawn, so one undo should leave half the points, for example 6 → 3,
     * and redo should restore all of them.
     */
    @Test
    public void undoAndRedoTakeBackStrokesAndMasks() throws Exception {
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        mEditor.drag(60, 120, 120, 120);
        int afterTwo = motionPoints().size();
        click(R.id.btnUndo);
        assertEquals(afterTwo / 2, motionPoints().size());
        click(R.id.btnRedo);
        assertEquals(afterTwo, motionPoints().size());

        // A mask stroke goes to the native GrabCut filter, whose history undo walks back.
        mEditor.pickItem(MASK);
        // After the mask item is picked, the view that takes the drag is the MaskCutoutView.
        MaskCutoutView mask = (MaskCutoutView) mEditor.touchTarget;
        mEditor.drag(150, 100, 200, 100);
        // Undo availability is set only once the native filter has processed the stroke, so the
        // test polls for it.
        EditorDriver.idleUntil(mask::isUndoModeAvailable);
        assertTrue(mask.isUndoModeAvailable());
        click(R.id.btnUndo);
        EditorDriver.idleUntil(() -> !mask.isUndoModeAvailable());
        assertFalse(mask.isUndoModeAvailable());
        assertTrue(mask.isRedoModeAvailable());
        // Undoing the mask stroke leaves the motion points untouched.
        assertEquals(afterTwo, motionPoints().size());
    }

    @Test
    public void shareOffersTheExportAndBackAsksToSave() throws Exception {
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        click(com.czp.motion.R.id.llShare);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExportDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.btnBack);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mEditor.activity.getString(R.string.save_draft),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(mEditor.activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the tasks already queued by the button click without advancing the clock.
        EditorDriver.idle(0);
        assertTrue(mEditor.activity.isFinishing());
    }

    /**
     * The app has no storage permission here, so pressing export asks for it and disables the
     * button. A denied result for request code 102 must enable the button again.
     */
    @Test
    public void refusedStorageGivesExportBack() {
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        click(com.czp.motion.R.id.llShare);
        View export = ShadowDialog.getLatestDialog().findViewById(R.id.btnExport);
        export.performClick();
        assertFalse(export.isEnabled());
        mEditor.activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        EditorDriver.idle(0);
        assertTrue(export.isEnabled());
    }

    /**
     * The photo is 320x240, and the test checks that the custom size shows exactly that size.
     */
    @Test
    public void customSizeOfAPhotoBelowTheSmallestSizeIsThePhotoSize() {
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        click(com.czp.motion.R.id.llShare);
        ExportDialog export = (ExportDialog) ShadowDialog.getLatestDialog();
        export.findViewById(R.id.radioCustom).performClick();
        assertEquals("W 320p    H 240p", ((TextView) export.findViewById(R.id.tvResolution)).getText().toString());
    }

    @Test
    public void gifExportGetsThePaintedMask() throws Exception {
        mEditor.pickTool(0, MOTION);
        mEditor.drag(60, 60, 120, 60);
        mEditor.pickItem(MASK);
        MaskCutoutView mask = (MaskCutoutView) mEditor.touchTarget;
        // A brush stroke lands in the mask bitmap in onDraw, which the host leaves undone: the
        // stroke here paints the photo's left half.
        Bitmap brushed = ReflectionHelpers.getField(mask, "mMaskBitmap");
        // A white buffer covering half the width for every row; with a stride of width/2,
        // setPixels fills the left half of the mask bitmap.
        int[] white = new int[brushed.getWidth() / 2 * brushed.getHeight()];
        Arrays.fill(white, Color.WHITE);
        brushed.setPixels(white, 0, brushed.getWidth() / 2, 0, 0, brushed.getWidth() / 2, brushed.getHeight());
        // This stroke makes the mask view process the bitmap already painted above.
        mEditor.drag(60, 100, 120, 100);
        EditorDriver.idleUntil(mask::isUndoModeAvailable);
        click(com.czp.motion.R.id.llShare);
        ExportDialog export = (ExportDialog) ShadowDialog.getLatestDialog();
        export.findViewById(R.id.btnRadioGif).performClick();
        // Granted here, so the export runs instead of stopping at the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.findViewById(R.id.btnExport).performClick();
        EditorDriver.idle(400);

        // The painted half stays still (0), the rest moves (255), as in the preview and the video.
        Mat given = ReflectionHelpers.getField(ReflectionHelpers.getField(AnimationController.getInstance(), "mSaveThread"), "mMask");
        // Column cols/8 lies in the painted left half and must read 0; column 7·cols/8 lies in the
        // right half and must read 255.
        assertEquals(0, given.get(given.rows() / 2, given.cols() / 8)[0], 0);
        assertEquals(255, given.get(given.rows() / 2, given.cols() * 7 / 8)[0], 0);
        // The export runs on to the save screen.
        EditorDriver.idleUntil(() -> shadowOf(mEditor.activity).peekNextStartedActivity() != null);
        assertEquals(SaveShareActivity.class.getName(), shadowOf(mEditor.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks the speed tool and drags its bar to the fastest end. */
    private void dragSpeedToTheEnd() {
        mEditor.pickTool(0, SPEED);
        View bar = mEditor.activity.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
    }

    /**
     * A non-member asking for the top speed gets 4 and an upsell dialog. Tool tag 5 then shows a
     * different dialog while the open panel stays the same view instance.
     */
    @Test
    public void unpaidUserKeepsSpeedFourAndGetsNoAdjustments() throws Exception {
        dragSpeedToTheEnd();
        assertEquals(4, mEditor.fragment.getSpeed());
        AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(upsell);
        upsell.dismiss();

        View panel = mEditor.activity.getBottomToolbarSlider().getChildAt(0);
        mEditor.activity.getBottomToolbar().findViewWithTag(5).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != upsell && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(panel == mEditor.activity.getBottomToolbarSlider().getChildAt(0));
    }

    /**
     * A member gets speed 8 with no dialog, and tool 5 opens the panel whose module is "adjust".
     */
    @Test
    public void memberGetsFullSpeedAndAdjustments() throws Exception {
        User member = new User();
        member.isVip = true;
        member.vipEndTime = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
        User.currentUser = member;
        try {
            dragSpeedToTheEnd();
            assertEquals(8, mEditor.fragment.getSpeed());
            assertNull(ShadowDialog.getLatestDialog());

            mEditor.activity.getBottomToolbar().findViewWithTag(5).performClick();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("adjust", EditorDriver.field(
                    EditorDriver.find(mEditor.activity.getBottomToolbarSlider(), "UiControlTools"), "module"));
        } finally {
            User.currentUser = null;
        }
    }

    /** Without overlay support the strip has no overlay tool, and the tools after it still open their own panels. */
    @Test
    public void withoutOverlaySupportTheFilterToolOpensTheFilters() throws Exception {
        // Rebuilding the tool strip through the private inflate method makes it use the changed
        // flag. Tool tag 7 must then carry the filter title, select button 7 and switch touch mode
        // to filters.
        BrinoToApplication.isOverlaySupported = false;
        try {
            ReflectionHelpers.callInstanceMethod(mEditor.overlay, "inflateInitControlsUI");
            View filterTool = mEditor.activity.getBottomToolbar().findViewWithTag(7);
            assertEquals(mEditor.activity.getString(R.string.string_filter),
                    ((TextView) filterTool.findViewById(R.id.toolTitle)).getText().toString());
            filterTool.performClick();
            EditorDriver.idle(100);
            assertEquals(7, EditorDriver.field(mEditor.overlay, "mSelectedUiButton"));
            assertEquals(TouchMode.TOUCH_FILTERS, EditorDriver.field(mEditor.overlay, "mTouchMode"));
        } finally {
            // The flag is static, so it is restored for the other tests in the process.
            BrinoToApplication.isOverlaySupported = true;
        }
    }
}
