/*
 * Robolectric tests of the drafts flow: EditorDriver draws arrows and saves, the drafts page lists
 * the result, tapping a row starts the editor with the Post, and the reopened editor holds the
 * same points. Drafts are read through BrinotoHelper from the app's static database, which every
 * test in the process shares. For that reason counts are checked against a `before` snapshot
 * rather than as fixed numbers. The tests also take `drafts().get(0)` and the first list row to be
 * the newest draft, so they depend on newest-first order.
 */
package com.brinoto.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.activities.BrinotoActivity;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.dbhelper.BrinotoDBHelper;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Post;
import com.czp.motion.R;
import com.mivonor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drafts: saved from the editor, listed on the drafts page, reopened in the editor, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftFragmentTest {

    /**
     * Queries the database on each call, so lambdas polled by idleUntil see rows that a background
     * save or delete has written since the last poll.
     */
    private static List<Post> drafts() {
        return BrinotoHelper.getInstance().getAllPosts(BrinotoHelper.UploadType.draft);
    }

    /**
     * idleUntil gives up silently after its time limit, so a seed flag that never turns on shows
     * up only later, as a wrong count or a missing row.
     */
    @Before
    public void waitForTheSampleDrafts() throws InterruptedException {
        // The app seeds its sample drafts on a thread of its own at start. (The database is the
        // app's static one, which tests run in one process share.)
        EditorDriver.idleUntil(() -> DeviceResourceManager.getBooleanPreference(
                RuntimeEnvironment.getApplication(), "PREFF_DUMMY_DRAFT", false));
    }

    /**
     * The deeplink extra picks which page BrinotoFragmentActivity shows; here it is the drafts
     * page.
     */
    private static BrinotoFragmentActivity openDraftPage() {
        BrinotoFragmentActivity page = Robolectric.buildActivity(BrinotoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                        .putExtra("bundle_key_deeplink", R.id.DraftPage)).setup().visible().get();
        // Lets posted work, such as filling the adapter, run before callers read the RecyclerView.
        EditorDriver.idle(100);
        return page;
    }

    @Test
    public void savedDraftIsListedAndReopensWithItsArrows() throws Exception {
        // EditorDriver.open expects the photo in the application state, so it is set before the
        // activity is built.
        BrinoToApplication.getInstance().setCurrentBitmap(EditorDriver.photo());
        EditorDriver editor = EditorDriver.open(new Intent(RuntimeEnvironment.getApplication(), BrinotoActivity.class)
                .putExtras(EditFragment.getBundle(null, com.brinoto.R.id.drawer_ripple)));
        // Tool 0, item 0 is the Animate panel's motion item; each of the next two drags draws one
        // arrow.
        editor.pickTool(0, 0);
        editor.drag(60, 60, 120, 60);
        editor.drag(60, 120, 120, 120);
        // Taken before the click, because the save finishes on its own thread and is only detected
        // by the count rising by one.
        int before = drafts().size();
        editor.activity.findViewById(R.id.llSave).performClick();
        EditorDriver.idleUntil(() -> drafts().size() == before + 1);
        Post saved = drafts().get(0);
        String arrows = saved.getMetadata().getDynamicInitialPoints();
        // The two arrows are stored as six '|'-separated points.
        assertEquals(6, arrows.split("\\|").length);

        BrinotoFragmentActivity page = openDraftPage();
        RecyclerView list = page.findViewById(com.brinoto.R.id.recyclerView);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // Row 0 is the newest draft, the one just saved.
        list.getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in the one-slot
        // array on the same call that checks for it; a lambda cannot assign a local variable.
        EditorDriver.idleUntil(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(saved.getPostId(), ((Post) started[0].getSerializableExtra("POST")).getPostId());

        EditorDriver reopened = EditorDriver.open(started[0]);
        assertEquals(6, ((List<?>) EditorDriver.field(reopened.overlay, "mMotionPoints")).size());
        // The first Play press hands the points to the motion filter, and the press at the end of
        // this block stops the preview again.
        reopened.activity.findViewById(com.brinoto.R.id.btnPlay).performClick();
        EditorDriver.idle(100);
        OpenCVMotionFilter filter = (OpenCVMotionFilter) EditorDriver.field(reopened.overlay, "mMotionFilter");
        assertEquals(arrows, filter.getMetadata().getDynamicInitialPoints());
        reopened.activity.findViewById(com.brinoto.R.id.btnPlay).performClick();

        // Saving the reopened draft again updates it in place.
        reopened.activity.findViewById(R.id.llSave).performClick();
        // A later updated date, an unchanged count and the same post id together show that the
        // draft was overwritten rather than added.
        EditorDriver.idleUntil(() -> drafts().get(0).getUpdatedDate() > saved.getUpdatedDate());
        assertEquals(before + 1, drafts().size());
        assertEquals(saved.getPostId(), drafts().get(0).getPostId());
    }

    @Test
    public void deletingADraftRemovesItsRowAndFiles() throws Exception {
        // The test uses row 1 and then expects row 1 to remain after the delete, so it needs at
        // least three drafts; the seeded samples supply them.
        BrinotoFragmentActivity page = openDraftPage();
        RecyclerView list = page.findViewById(com.brinoto.R.id.recyclerView);
        int before = drafts().size();
        Post second = drafts().get(1);
        list.getChildAt(1).findViewById(com.brinoto.R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorDriver.idleUntil(() -> drafts().size() == before - 1);

        assertEquals(before - 1, list.getAdapter().getItemCount());
        // Content URLs are stored as Uri strings, so the file path is taken from Uri.getPath
        // before checking that the file is gone.
        assertFalse(new File(Uri.parse(second.getContentUrl()).getPath()).exists());
        assertFalse(new File(Uri.parse(second.getSubContentUrl()).getPath()).exists());
        for (Post left : drafts()) {
            assertTrue(!left.getPostId().equals(second.getPostId()));
            assertTrue(new File(Uri.parse(left.getContentUrl()).getPath()).exists());
        }
        assertNotNull(list.getChildAt(1));
    }

    /** A drafts page whose view is built again (as on coming back to it) lists the drafts again. */
    @Test
    public void rebuiltDraftsPageListsTheDraftsAgain() {
        // Detach and attach with commitNow tear down and rebuild the fragment's view synchronously
        // while the fragment itself stays in the manager.
        BrinotoFragmentActivity page = openDraftPage();
        FragmentManager fragments = page.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof DraftFragment) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
        EditorDriver.idle(100);
        RecyclerView list = page.findViewById(com.brinoto.R.id.recyclerView);
        assertNotNull(list.getAdapter());
        assertEquals(drafts().size(), list.getAdapter().getItemCount());
    }

    /** Opens the newest draft from the drafts page and returns the editor's speed. */
    private static int reopenNewestDraft() throws Exception {
        // Starts the editor from whatever intent the tap on row 0 produces, and reads the speed
        // the editor chose for that draft.
        BrinotoFragmentActivity page = openDraftPage();
        ((RecyclerView) page.findViewById(com.brinoto.R.id.recyclerView)).getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        EditorDriver.idleUntil(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        return EditorDriver.open(started[0]).fragment.getSpeed();
    }

    @Test
    public void draftAtFullSpeedReopensAtFourWithoutMembership() throws Exception {
        // Inserts a two-arrow draft straight into the database, bypassing the editor. Being the
        // newest, it is the one reopenNewestDraft opens.
        Post.Metadata metadata = new Post.Metadata();
        metadata.setDynamicInitialPoints("50,60|50,120");
        metadata.setDynamicFinalPoints("90,60|90,120");
        metadata.setFrameLength("24");
        new BrinotoDBHelper(RuntimeEnvironment.getApplication()).insert(EditorDriver.photo(), EditorDriver.photo(),
                metadata, BrinotoHelper.UploadType.draft.ordinal(), BrinotoHelper.Module.RIPPLE.name(), null, null);

        // Without a member user the reopened speed is held at 4; the same draft reopened by a
        // member gives 8.
        assertEquals(4, reopenNewestDraft());
        User member = new User();
        member.isVip = true;
        // Membership ends one day ahead: 24 × 60 × 60 × 1000 = 86,400,000 ms after now.
        member.vipEndTime = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
        User.currentUser = member;
        try {
            assertEquals(8, reopenNewestDraft());
        } finally {
            // User.currentUser is static, so it is cleared even on failure; otherwise later tests
            // in the process would run as a member.
            User.currentUser = null;
        }
    }
}
