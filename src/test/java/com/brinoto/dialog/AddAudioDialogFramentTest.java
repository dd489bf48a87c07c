/*
 * Shows the sound-effect picker dialog over the fragment host activity and walks through it:
 * category grid, a category's track list, a track preview, back, and upload from phone. It checks
 * that the upload launches the system content picker for audio, wrapped in an outer intent, with
 * request code 1015. The selection listener is an anonymous class with no methods, which compiles
 * only because the interface has no abstract methods. Every media source reports 30 seconds and no
 * preparation delay.
 */
package com.brinoto.dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.interfaces.Interfaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sound-effect picker. Its sample tracks live on outside hosts, so only what runs here is
 * driven: the category grid, a category's track list, a preview (the host's player prepares it
 * without fetching anything) and "upload from phone".
 */
@RunWith(RobolectricTestRunner.class)
public class AddAudioDialogFramentTest {

    @Test
    public void categoriesTracksPreviewAndUploadFromPhone() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", com.czp.motion.R.id.AboutPage);
        BrinotoFragmentActivity host = Robolectric.buildActivity(BrinotoFragmentActivity.class, page).setup().get();
        AddAudioDialogFrament dialog = new AddAudioDialogFrament(host, new Interfaces.OnImageSelectedListener() {
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView categories = dialog.findViewById(R.id.categoryRecyclerView);
        assertEquals(10, categories.getAdapter().getItemCount());
        // Only rows that have been laid out exist as children; the third one is expected to be the
        // Animal category.
        View animal = categories.getChildAt(2);
        assertEquals("Animal", ((TextView) animal.findViewById(R.id.tvTitle)).getText().toString());
        animal.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tracks = dialog.findViewById(R.id.itemListRecyclerView);
        assertEquals(View.VISIBLE, tracks.getVisibility());
        assertEquals(12, tracks.getAdapter().getItemCount());
        View first = tracks.getChildAt(0);
        assertEquals("Animal 01", ((TextView) first.findViewById(R.id.itemTitle)).getText().toString());
        first.findViewById(R.id.playPause).performClick();
        // Two hundred milliseconds let the preview prepare and start before the row is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Prepared and playing: the row offers its track to add.
        assertEquals(View.VISIBLE, tracks.getChildAt(0).findViewById(R.id.addAudio).getVisibility());

        dialog.findViewById(R.id.btnBack).performClick();
        // Back brings the category grid back at once, with no idle.
        assertEquals(View.VISIBLE, categories.getVisibility());
        dialog.findViewById(R.id.uploadFromPhone).performClick();
        // The dialog dismisses itself before launching the picker.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1015, pick.requestCode);
        // The started intent wraps the actual GET_CONTENT request in its EXTRA_INTENT extra.
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("audio/*", content.getType());
    }
}
