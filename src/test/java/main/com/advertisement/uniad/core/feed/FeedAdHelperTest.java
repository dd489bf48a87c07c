package main.com.advertisement.uniad.core.feed;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdvertisementConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedAdHelperTest {
    /** A feed slot with three Pangle banner items, an ad after every 3 rows. */
    private static final String CONFIG = "{\"format-version\":1,\"log-url\":\"\",\"update-interval\":60000,"
            + "\"type\":[{\"name\":\"banner\"}],\"platform\":[{\"name\":\"toutiao\",\"app-id\":\"1\"}],"
            + "\"ad-position\":[{\"name\":\"feed-banner\",\"type\":\"banner\",\"platform\":\"toutiao\",\"position-id\":\"8\"}],"
            + "\"app-position\":[{\"name\":\"feed\",\"display-type\":\"list\",\"feed-distance\":3,\"items\":["
            + "{\"ad-position\":\"feed-banner\",\"display-ratio\":1},{\"ad-position\":\"feed-banner\",\"display-ratio\":1},"
            + "{\"ad-position\":\"feed-banner\",\"display-ratio\":1}]}]}";

    private Activity mActivity;
    private int mAvailable;
    private int mNotified;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    };

    @Before
    public void loadConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getFilesDir(), AdvertisementConstants.getConfigFileName(app.getPackageName(), false));
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
        }
        AdManager.getInstance().updateAdvertisementConfig(false, true, null, app);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mNotified++;
            }
        });
    }

    private static ArrayList<Object> rows(int count) {
        ArrayList<Object> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /** An empty pool fetches ads; once they arrive one goes after every feed-distance rows, and binds its view. */
    @Test
    public void insertsAnAdAfterEveryFeedDistanceRows() {
        FeedAdHelper helper = new FeedAdHelper("feed", () -> mAvailable++,
                new AdContext(mActivity, null), AdManager.getInstance());
        ArrayList<Object> data = rows(10);

        assertEquals(0, helper.tryInsertAdDataToAdapterData(data, mAdapter));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mAvailable);

        assertEquals(3, helper.tryInsertAdDataToAdapterData(data, mAdapter));
        assertEquals(13, data.size());
        for (int i = 0; i < data.size(); i++) {
            assertEquals("row " + i, i == 3 || i == 7 || i == 11, helper.isAdItem(data.get(i)));
        }
        assertEquals(1, mNotified);

        // The ad row gets the helper's own container, and binding shows the SDK's view in it.
        int adType = helper.getItemViewType(data.get(3), 0);
        assertNotEquals(0, adType);
        assertEquals(0, helper.getItemViewType(data.get(0), 0));
        FrameLayout parent = new FrameLayout(mActivity);
        ViewGroup container = helper.createAdContainerIfNecessary(parent, adType);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(container) { };
        assertTrue(helper.bindViewHolder(holder, data.get(3)));
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
        assertFalse(helper.bindViewHolder(holder, data.get(0)));
    }

    /** A replaced list drops the pool, so stale ads are no longer recognised or inserted. */
    @Test
    public void replacedListResetsThePool() {
        FeedAdHelper helper = new FeedAdHelper("feed", () -> mAvailable++,
                new AdContext(mActivity, null), AdManager.getInstance());
        ArrayList<Object> data = rows(10);
        helper.tryInsertAdDataToAdapterData(data, mAdapter);
        shadowOf(Looper.getMainLooper()).idle();
        helper.tryInsertAdDataToAdapterData(data, mAdapter);
        Object ad = data.get(3);

        assertEquals(0, helper.tryInsertAdDataToAdapterData(rows(5), mAdapter));
        assertFalse(helper.isAdItem(ad));
    }
}
