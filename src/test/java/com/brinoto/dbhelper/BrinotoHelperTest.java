/*
 * Exercises the drafts store through the shared BrinotoHelper and directly through
 * BrinotoDBHelper. It covers sample seeding guarded by two preference flags, insert versus update
 * by post id, two inserts in flight at once, and deletion of a row together with its files. The
 * helper's calls finish asynchronously through callbacks or flags, so idleUntil polls while
 * running the main looper. The database persists across tests in the process, so each test
 * compares draft counts with the count it read first.
 */
package com.brinoto.dbhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drafts store: sample drafts at start, insert or update by post id, delete with files. */
@RunWith(RobolectricTestRunner.class)
public class BrinotoHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so every test works on the same store.
     */
    private final BrinotoHelper mHelper = BrinotoHelper.getInstance();

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, and idles the main looper each round. On
     * timeout it returns quietly and leaves the failure to the assertions that follow.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int draftCount() {
        return mHelper.getAllPosts(BrinotoHelper.UploadType.draft).size();
    }

    /**
     * An unset flag reads as false.
     */
    private boolean flag(String key) {
        return DeviceResourceManager.getBooleanPreference(mContext, key, false);
    }

    /**
     * Content URLs are URIs, and their path part is the file on disk.
     */
    private static String pathOf(String uri) {
        return Uri.parse(uri).getPath();
    }

    @Before
    public void waitForTheStartSeeding() throws InterruptedException {
        // The app start seeds samples in the background; waiting for the geometry flag keeps that
        // seeding from landing in the middle of a test's counts.
        idleUntil(() -> flag("PREFF_DUMMY_DRAFT_GEOMETRY"));
    }

    @Test
    public void sampleDraftsAreSeededOnce() throws Exception {
        // The app's database outlives one app start here (tests share the process), so counts are
        // taken relative to what is there.
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_DUMMY_DRAFT", false);
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_DUMMY_DRAFT_GEOMETRY", false);
        int before = draftCount();
        // With both flags cleared, seeding adds the three sample drafts and sets both flags.
        mHelper.insertDummyDrafts();
        idleUntil(() -> flag("PREFF_DUMMY_DRAFT") && flag("PREFF_DUMMY_DRAFT_GEOMETRY"));
        List<Post> drafts = mHelper.getAllPosts(BrinotoHelper.UploadType.draft);
        assertEquals(before + 3, drafts.size());
        // The seeded drafts are read from the head of the list, so the test relies on the newest
        // drafts being listed first.
        for (Post draft : drafts.subList(0, 3)) {
            assertEquals(BrinotoHelper.Module.RIPPLE.name(), draft.getFeature());
            assertTrue(new File(pathOf(draft.getContentUrl())).exists());
            assertTrue(new File(pathOf(draft.getSubContentUrl())).exists());
            assertTrue(draft.getMetadata() != null);
        }

        mHelper.insertDummyDrafts();
        // With both flags set, a second call adds nothing; there is no flag change to wait on, so
        // it waits a fixed 300 ms.
        Thread.sleep(300);
        assertEquals(before + 3, draftCount());

        // An install seeded before the geometry sample existed gets only that one.
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_DUMMY_DRAFT_GEOMETRY", false);
        mHelper.insertDummyDrafts();
        idleUntil(() -> flag("PREFF_DUMMY_DRAFT_GEOMETRY"));
        // With only the geometry flag cleared, one draft is added, bringing the total to before +
        // 4.
        assertEquals(before + 4, draftCount());
    }

    @Test
    public void insertWithAKnownPostIdUpdatesThatDraft() {
        BrinotoDBHelper db = new BrinotoDBHelper(mContext);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Post.Metadata first = new Post.Metadata();
        first.setDynamicInitialPoints("1,2");
        // A null post id makes this a new row.
        Post created = db.insert(photo, mask, first, BrinotoHelper.UploadType.draft.ordinal(), "RIPPLE", null, null);
        int count = draftCount();
        // Without a post id the new row's numeric id is the post id and names its files.
        assertTrue(created.getContentUrl().endsWith("/uploads/content" + created.getPostId() + ".png"));
        assertTrue(created.getSubContentUrl().endsWith("/uploads/subcontent" + created.getPostId() + ".png"));

        Post.Metadata second = new Post.Metadata();
        second.setDynamicInitialPoints("3,4");
        Bitmap bigger = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Passing the existing post id turns the insert into an update. The row count stays the
        // same, the file names are kept and the content image is rewritten, 80 pixels wide.
        Post updated = db.insert(bigger, mask, second, BrinotoHelper.UploadType.draft.ordinal(), "RIPPLE", created.getPostId(), null);
        assertEquals(count, draftCount());
        assertEquals(created.getContentUrl(), updated.getContentUrl());
        // The updated draft is expected at the head of the list.
        Post stored = mHelper.getAllPosts(BrinotoHelper.UploadType.draft).get(0);
        assertEquals(created.getPostId(), stored.getPostId());
        assertEquals("3,4", stored.getMetadata().getDynamicInitialPoints());
        assertEquals(80, BitmapFactory.decodeFile(pathOf(stored.getContentUrl())).getWidth());
        // Drafts and other upload types are listed apart.
        assertTrue(mHelper.getAllPosts(BrinotoHelper.UploadType.saved).stream()
                .noneMatch(p -> p.getPostId().equals(created.getPostId())));
    }

    @Test
    public void draftsSavedAtOnceKeepTheirOwnRows() throws InterruptedException {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        int count = draftCount();
        Post[] saved = new Post[2];
        // Both inserts start before either finishes, and each callback stores its post in its own
        // slot.
        mHelper.insert(photo, photo, new Post.Metadata(), BrinotoHelper.UploadType.draft, BrinotoHelper.Module.RIPPLE, null, null, post -> saved[0] = post);
        mHelper.insert(photo, photo, new Post.Metadata(), BrinotoHelper.UploadType.draft, BrinotoHelper.Module.RIPPLE, null, null, post -> saved[1] = post);
        idleUntil(() -> saved[0] != null && saved[1] != null);
        // Distinct ids show that neither insert overwrote the other's row.
        assertNotEquals(saved[0].getPostId(), saved[1].getPostId());
        assertEquals(count + 2, draftCount());
    }

    @Test
    public void deleteRemovesTheRowAndBothFiles() throws InterruptedException {
        BrinotoDBHelper db = new BrinotoDBHelper(mContext);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Post post = db.insert(bitmap, bitmap, new Post.Metadata(), BrinotoHelper.UploadType.draft.ordinal(), "RIPPLE", null, null);
        int count = draftCount();
        boolean[] done = new boolean[1];
        // The helper's delete runs asynchronously; its callback sets the flag that idleUntil waits
        // on.
        mHelper.delete(post, () -> done[0] = true);
        idleUntil(() -> done[0]);
        assertEquals(count - 1, draftCount());
        assertFalse(new File(pathOf(post.getContentUrl())).exists());
        assertFalse(new File(pathOf(post.getSubContentUrl())).exists());

        // A post without a content url touches no row.
        Post bare = new Post();
        // The direct delete returns false for a post without a content URL, and the row count is
        // unchanged.
        assertFalse(db.delete(bare));
        assertEquals(count - 1, draftCount());
        assertNull(bare.getContentUrl());
    }
}
