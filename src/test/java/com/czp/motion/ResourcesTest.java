/*
 * Inflates one layout from each of several R packages under the app's theme and checks that the
 * views looked up by id exist with the widget types given. It also pins a set of styleable
 * attribute indices to fixed values. Every layout test goes through the shared inflate helper, so
 * all layouts resolve against the same application and theme.
 */
package com.czp.motion;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The resource table serves every R package the code imports: a layout of each inflates with
 * the views the code looks up, of the types it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Wraps the application in the app's theme so that theme attributes the layouts refer to
     * resolve against it.
     */
    private View inflate(int layout) {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        // A new FrameLayout is passed as parent only so the root's layout params are built from
        // it. With attachToRoot false, the layout's own root is returned rather than the
        // FrameLayout.
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    /** Home (HomeFragment) through com.czp.motion.R; its title loses "图片" in the code. */
    @Test
    public void homeLayoutHoldsItsButtons() {
        View home = inflate(R.layout.fm_home);
        // Each of the five ids must resolve to an ImageView. An id that is absent gives null, and
        // null instanceof ImageView is false, so the loop fails on missing views as well as on
        // views of the wrong type.
        for (int id : new int[]{R.id.lin_gallery, R.id.lin_my_creation, R.id.lin_tutorial, R.id.ivVip, R.id.menu}) {
            assertTrue(home.findViewById(id) instanceof ImageView);
        }
        // The cast throws if tvTitle is not a TextView. Using contains rather than equals leaves
        // the rest of the title free to change.
        assertTrue(((TextView) home.findViewById(R.id.tvTitle)).getText().toString().contains("图片"));
    }

    /** The launcher's layout (SearchActivity) through com.brinoto.R. */
    @Test
    public void galleryLayoutHoldsToolbarAndTabs() {
        View gallery = inflate(com.brinoto.R.layout.activity_gallery);
        assertTrue(gallery.findViewById(com.brinoto.R.id.toolbar) instanceof Toolbar);
        // tabLayout is assigned to a LinearLayout, so any other type throws ClassCastException
        // here. action_recents is then searched inside that container, so the tab must be one of
        // its descendants, not just anywhere in the layout.
        LinearLayout tabs = gallery.findViewById(com.brinoto.R.id.tabLayout);
        assertTrue(tabs.findViewById(com.brinoto.R.id.action_recents) instanceof TextView);
        assertTrue(gallery.findViewById(com.brinoto.R.id.content_frame) instanceof FrameLayout);
    }

    /** The privacy consent dialog (DialogUtils) through com.mivonor.R. */
    @Test
    public void agreeLayoutHoldsItsTexts() {
        View agree = inflate(com.mivonor.R.layout.baselib_ll_agree_layout);
        // The three texts are checked only for type; their strings are not asserted.
        assertTrue(agree.findViewById(com.mivonor.R.id.tvContent) instanceof TextView);
        assertTrue(agree.findViewById(com.mivonor.R.id.tvCancel) instanceof TextView);
        assertTrue(agree.findViewById(com.mivonor.R.id.tvContinue) instanceof TextView);
    }

    /** The full-screen house ad (FullScreenAdsActivity) through com.ss.appads.R. */
    @Test
    public void fullScreenAdLayoutHoldsBannerAndClose() {
        View ad = inflate(com.ss.appads.R.layout.activity_full_screen_ads);
        assertTrue(ad.findViewById(com.ss.appads.R.id.rl_static_banner_full) instanceof RelativeLayout);
        assertTrue(ad.findViewById(com.ss.appads.R.id.thumbnail_780_1024) instanceof ImageView);
        assertTrue(ad.findViewById(com.ss.appads.R.id.img_close) instanceof ImageView);
    }

    /** The ad pop-up (ControlledAdDialog) through main.com.advertisement.R. */
    @Test
    public void adPopupLayoutHoldsImageAndClose() {
        View popup = inflate(main.com.advertisement.R.layout.ad_popup_dialog);
        assertTrue(popup.findViewById(main.com.advertisement.R.id.image) instanceof ImageView);
        // close is only required to exist, so its widget type may change without failing here,
        // while image must stay an ImageView.
        assertTrue(popup.findViewById(main.com.advertisement.R.id.close) != null);
    }

    /** BrinotoImageView, SVGImageView and BrinotoStickerView read their attributes by index. */
    @Test
    public void styleablesKeepTheIndicesTheViewsRead() {
        // The views read their attributes from a TypedArray through these index constants. A
        // change to the declared attributes that shifts any listed index fails here.
        assertEquals(10, com.brinoto.R.styleable.CrossFade_cfSquareImage);
        assertEquals(0, com.brinoto.R.styleable.RoundedCornerImageView_roundedCornerRadius);
        assertEquals(0, com.brinoto.R.styleable.UiControlTools_module);
        assertEquals(0, com.brinoto.R.styleable.BrinotoStickerView_centerInParent);
        assertEquals(2, com.brinoto.R.styleable.BrinotoStickerView_imageHeight);
        assertEquals(3, com.brinoto.R.styleable.BrinotoStickerView_imageWidth);
        assertEquals(4, com.brinoto.R.styleable.BrinotoStickerView_left);
        assertEquals(6, com.brinoto.R.styleable.BrinotoStickerView_pushImageHeight);
        assertEquals(7, com.brinoto.R.styleable.BrinotoStickerView_pushImageWidth);
        assertEquals(8, com.brinoto.R.styleable.BrinotoStickerView_top);
        assertEquals(9, com.brinoto.R.styleable.BrinotoStickerView_viewType);
    }
}
