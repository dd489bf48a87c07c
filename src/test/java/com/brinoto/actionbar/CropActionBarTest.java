/*
 * Builds a crop action bar on a plain activity themed with the app's theme, clicks its confirm
 * button and then its cancel button, and checks that the one listener passed to the bar got both
 * clicks, in that order, each under the view id the crop screen switches on.
 */
package com.brinoto.actionbar;

import android.app.Activity;
import android.view.View;

import com.brinoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropActionBarTest {

    /** Cancel and confirm both reach the crop screen's listener under the ids it switches on. */
    @Test
    public void buttonsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the bar is constructed, so the bar's views are made with the app
        // theme from this activity as their context.
        activity.setTheme(R.style.AppTheme);
        final List<Integer> clicked = new ArrayList<>();
        CropActionBar bar = new CropActionBar(activity, "Crop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });

        bar.findViewById(R.id.btnTick).performClick();
        bar.findViewById(R.id.btnCancel).performClick();

        // A size of exactly 2 also shows that neither button fired twice, and the order matches
        // the click order above: tick first, then cancel.
        assertEquals(2, clicked.size());
        assertEquals(R.id.btnTick, (int) clicked.get(0));
        assertEquals(R.id.btnCancel, (int) clicked.get(1));
    }
}
