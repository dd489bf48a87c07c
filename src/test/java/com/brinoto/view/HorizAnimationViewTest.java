/*
 * Checks the editor's camera effects tool (tool 4) through the EditorScreen rule. A free mode is
 * applied and its row is marked selected. A pro mode shows a Pro mark, is applied as a preview for
 * a user without VIP, and the upsell's negative button puts the mode back to none. The last test
 * starts a local HTTP server on the app server's port that answers the user lookup as VIP, then
 * starts SearchActivity. It waits until the open editor's Pro mark disappears.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.SearchActivity;
import com.brinoto.features.BaseFilter;
import com.mivonor.model.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import appserver.AppServer;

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
        // Tool 4 opens the animation modes in the bottom slider.
        mScreen.tapTool(4);
        RecyclerView modes = mScreen.list(R.id.bottomToolbarSlider);

        // Row 1 is the free mode the asserts identify as ANIM_SHIFT1.
        modes.getChildAt(1).performClick();
        EditorScreen.idle(300);

        assertEquals(BaseFilter.FilterType.ANIM_SHIFT1.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        assertTrue(mScreen.list(R.id.bottomToolbarSlider).getChildAt(1).isSelected());
    }

    @Test
    public void proModeIsOnlyPreviewedForANonVipUser() {
        mScreen.tapTool(4);
        RecyclerView modes = mScreen.list(R.id.bottomToolbarSlider);
        // Row 5 is the zoom mode, a pro mode that carries the textPro mark.
        View zoom = modes.getChildAt(5);
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.textPro).getVisibility());
        assertEquals(View.GONE, modes.getChildAt(1).findViewById(R.id.textPro).getVisibility());

        zoom.performClick();
        EditorScreen.idle(300);
        // Without VIP, the pro mode is still applied to the photo while the upsell dialog is
        // shown.
        assertEquals(BaseFilter.FilterType.ANIM_ZOOM.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof GoProWarningDialog);

        ((GoProWarningDialog) upsell).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        EditorScreen.idle(300);
        assertEquals(BaseFilter.FilterType.ANIM_NONE.getPosition(), mScreen.editor.videoLayerGroupFilter.getAnimationMode());
        assertFalse(mScreen.list(R.id.bottomToolbarSlider).getChildAt(5).isSelected());
    }

    /**
     * The list is fetched again on each call so that the visibility is read from the rows as
     * currently bound.
     */
    private int zoomProMark() {
        return mScreen.list(R.id.bottomToolbarSlider).getChildAt(5).findViewById(R.id.textPro).getVisibility();
    }

    /** The app server answers VIP when Home refreshes the signed-in user: the open editor drops its Pro marks. */
    @Test
    public void vipAnswerDropsTheProMark() throws Exception {
        mScreen.tapTool(4);
        assertEquals(View.VISIBLE, zoomProMark());
        // A user who has paid: the app server's stand-in never answers so, this test's server does.
        byte[] vip = ("{\"status\":true,\"data\":{\"id\":\"7\",\"isVip\":true,\"vipEndTime\":"
                + (System.currentTimeMillis() + 86400000L) + "}}").getBytes(StandardCharsets.UTF_8);
        // The server binds to loopback on AppServer.DEFAULT_PORT so that the app's user request
        // reaches this handler.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AppServer.DEFAULT_PORT), 0);
        // The handler sends the VIP body with its exact length and closes the exchange, so the
        // client reads a complete response.
        server.createContext("/api/user/7", exchange -> {
            exchange.sendResponseHeaders(200, vip.length);
            exchange.getResponseBody().write(vip);
            exchange.close();
        });
        server.start();
        try {
            // The signed-in user has id 7 and no VIP, which matches the /api/user/7 context.
            User.currentUser = new User();
            User.currentUser.id = "7";
            // Starting SearchActivity sets off the signed-in user's refresh that the test's doc
            // comment describes.
            Robolectric.buildActivity(SearchActivity.class).setup();
            EditorScreen.waitFor(() -> zoomProMark() == View.GONE);
        } finally {
            // Stopping in finally frees the port even when waitFor times out.
            server.stop(0);
        }
    }
}
