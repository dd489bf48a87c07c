package com.brinoto.view;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.features.BaseFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editor's camera effects tool: the animation modes, pro ones locked for a non-VIP user. */
@RunWith(RobolectricTestRunner.class)
public class HorizAnimationViewTest {

    @Rule
    public final EditorScreen mScreen = new EditorScreen();

    @Test
    public void pickedModeAnimatesThePhoto() {
        mScreen.tapTool(4);
        RecyclerView modes = mScreen.list(R.id.bottomToolbarSlider);

        modes.getChildAt(1).performClick();
        EditorScreen.idle(300);

        assertEquals(BaseFilter.FilterType.ANIM_SHIFT1.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        assertTrue(mScreen.list(R.id.bottomToolbarSlider).getChildAt(1).isSelected());
    }

    @Test
    public void proModeIsOnlyPreviewedForANonVipUser() {
        mScreen.tapTool(4);
        RecyclerView modes = mScreen.list(R.id.bottomToolbarSlider);
        View zoom = modes.getChildAt(5);
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.textPro).getVisibility());
        assertEquals(View.GONE, modes.getChildAt(1).findViewById(R.id.textPro).getVisibility());

        zoom.performClick();
        EditorScreen.idle(300);
        assertEquals(BaseFilter.FilterType.ANIM_ZOOM.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof GoProWarningDialog);

        ((GoProWarningDialog) upsell).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        EditorScreen.idle(300);
        assertEquals(BaseFilter.FilterType.ANIM_NONE.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        assertFalse(mScreen.list(R.id.bottomToolbarSlider).getChildAt(5).isSelected());
    }
}
