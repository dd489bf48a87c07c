package main.com.advertisement.uniad.core.config;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlledAppPositionTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AdPosition mFirst = new AdPosition("a", "mivonor", "image", null, null, null);
    private final AdPosition mSecond = new AdPosition("b", "mivonor", "image", null, null, null);

    /** A position with the two ads, in sequence (negative ratio), under tag. */
    private ControlledAppPosition position(String tag) {
        ArrayList<AdPositionItem> items = new ArrayList<>();
        items.add(new AdPositionItem(mFirst, null, -1, -1));
        items.add(new AdPositionItem(mSecond, null, -1, -1));
        ControlledAppPosition position = new ControlledAppPosition(items);
        position.tag = tag;
        return position;
    }

    /** max-count caps the displays, also for a new instance reading the stored history. */
    @Test
    public void maxCountCapsDisplaysAcrossInstances() {
        ControlledAppPosition position = position("popup");
        position.maxDisplayCount = 2;
        assertSame(mFirst, position.computeNextAdItem("all", mContext));
        assertSame(mSecond, position.computeNextAdItem("all", mContext));
        assertNull(position.computeNextAdItem("all", mContext));

        ControlledAppPosition reloaded = position("popup");
        reloaded.maxDisplayCount = 2;
        assertNull(reloaded.computeNextAdItem("all", mContext));

        // Another tag starts a history of its own.
        ControlledAppPosition other = position("other");
        other.maxDisplayCount = 2;
        assertNotNull(other.computeNextAdItem("all", mContext));
    }

    /** min-interval and the time window refuse a second display right after the first. */
    @Test
    public void intervalAndTimeWindowRefuseARepeat() {
        ControlledAppPosition interval = position("interval");
        interval.minInterval = 60 * 60 * 1000L;
        assertNotNull(interval.computeNextAdItem("all", mContext));
        assertNull(interval.computeNextAdItem("all", mContext));

        ControlledAppPosition window = position("window");
        window.timeWindowLength = 60 * 60 * 1000L;
        window.timeWindowDisplayCount = 1;
        assertNotNull(window.computeNextAdItem("all", mContext));
        assertNull(window.computeNextAdItem("all", mContext));
    }

    /** A time window whose count is left at -1 (no limit) refuses no display. */
    @Test
    public void timeWindowWithoutCountShowsEveryTime() {
        ControlledAppPosition window = position("open-window");
        window.timeWindowLength = 60 * 60 * 1000L;
        assertSame(mFirst, window.computeNextAdItem("all", mContext));
        assertSame(mSecond, window.computeNextAdItem("all", mContext));
    }

    /** The occasion must match unless it is "all", and nothing shows after the end time. */
    @Test
    public void occasionAndEndTimeGate() {
        ControlledAppPosition start = position("start");
        start.occasion = AdvertisementConstants.ControlledConfig.DISPLAY_APP_START;
        assertNull(start.computeNextAdItem(AdvertisementConstants.ControlledConfig.DISPLAY_ANY_PAGE, mContext));
        assertNotNull(start.computeNextAdItem(AdvertisementConstants.ControlledConfig.DISPLAY_APP_START, mContext));

        ControlledAppPosition ended = position("ended");
        ended.endTime = System.currentTimeMillis() - 1000;
        assertNull(ended.computeNextAdItem("all", mContext));
    }
}
