/*
 * Checks that FontUtils applies a font from its Fonts set to a single TextView or to every
 * TextView in a view tree.
 */
package com.brinoto.util;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontUtilsTest {

    /** setFonts gives every TextView of a view tree, nested ones too, the asked font from assets/fonts. */
    @Test
    public void setFontsReachesNestedTextViews() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(app);
        LinearLayout inner = new LinearLayout(app);
        TextView top = new TextView(app);
        TextView nested = new TextView(app);
        root.addView(top);
        root.addView(inner);
        inner.addView(nested);
        // Captured before setFonts so that the change to the nested view can be seen.
        Typeface before = nested.getTypeface();

        FontUtils.setFonts(app, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, root);

        TextView single = new TextView(app);
        FontUtils.setFont(app, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, single);
        assertNotNull(single.getTypeface());
        assertNotSame(before, nested.getTypeface());
        // assertSame needs setFont and setFonts to hand out the very same Typeface object, not two
        // equal loads. Both the nested and the top-level views must share it.
        assertSame(single.getTypeface(), nested.getTypeface());
        assertSame(single.getTypeface(), top.getTypeface());
    }
}
