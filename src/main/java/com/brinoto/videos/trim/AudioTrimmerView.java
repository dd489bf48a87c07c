/*
 * Loads an audio file's length and a preview player, and lets the user pick a range to cut from
 * it. The range bar holds both thumbs as percentages from 0 to 100, and getStartMs and getEndMs
 * turn them into milliseconds of mDurationMs. setMediaUri, setMaxDuration and the bar's listener
 * keep the bar's maximum span and the time label current. Preview playback starts at the start
 * thumb, and a watcher posted on the main handler pauses it at the end thumb. trim snapshots the
 * range, cuts it on a new thread and posts the outcome back through the same handler, with
 * mTrimming blocking a second cut meanwhile.
 */
package com.brinoto.videos.trim;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.activities.BrinotoMediaTrimActivity;

import java.io.File;

/**
 * Trim timeline for an audio file: a range bar over the file's length (at most the max duration
 * wide), a preview that plays the chosen range, and buttons that cut the range with
 * VideoUtils.trimAudio off the UI thread and report to the ITrimListener.
 */
public class AudioTrimmerView extends LinearLayout implements BrinotoMediaTrimActivity.IMediaTrimInterface {
    /**
     * Because the end is only checked at this interval, a preview can run up to about 50 ms past
     * the end thumb before it pauses.
     */
    private static final long PREVIEW_POLL_MS = 50;

    private final RangeSeekBar mRangeBar;
    private final TextView mRangeText;
    private final Button mPlayButton;
    /**
     * The preview watcher and every trim result run on this main-thread handler, so mPlayer,
     * mTrimming and the views are only touched from the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoUtils.ITrimListener mListener;
    private Uri mUri;
    private String mDestinationPath;
    private long mDurationMs;
    private int mMaxDurationSec;
    private MediaPlayer mPlayer;
    private boolean mPlayerReady;
    private boolean mTrimming;

    /**
     * Re-posts itself while the player plays and the end is not yet reached; once the player stops
     * for any other reason it stops re-posting.
     */
    private final Runnable mPreviewWatcher = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                if (mPlayer.getCurrentPosition() >= getEndMs()) {
                    pause();
                } else {
                    mHandler.postDelayed(this, PREVIEW_POLL_MS);
                }
            }
        }
    };

    public AudioTrimmerView(Context context) {
        this(context, null);
    }

    public AudioTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mRangeText = new TextView(context);
        mRangeText.setGravity(Gravity.CENTER);
        addView(mRangeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRangeBar = new RangeSeekBar(context);
        // Stays disabled until setMediaUri finds a positive duration, because with mDurationMs at
        // 0 every thumb value maps to 0 ms.
        mRangeBar.setEnabled(false);
        addView(mRangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRangeBar.addOnRangeSeekBarListener(new VideoUtils.OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBar rangeSeekBar, int index, float value, float position) {
            }

            @Override
            public void onMaxLimitReached() {
            }

            @Override
            public void onSeek(RangeSeekBar rangeSeekBar, int index, float value, float position) {
                updateRangeText();
            }

            @Override
            public void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value, float position) {
                // A drag pauses the preview, so playback can't carry on past a thumb that is being
                // moved.
                pause();
            }

            @Override
            public void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value, float position) {
                updateRangeText();
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            pause();
            if (mListener != null) {
                mListener.onCancelled();
            }
        });
        mPlayButton = new Button(context);
        mPlayButton.setText("\u25B6");
        // Enabled only by the prepared callback of the current player, and disabled again by
        // releasePlayer or a player error.
        mPlayButton.setEnabled(false);
        mPlayButton.setOnClickListener(v -> togglePreview());
        Button save = new Button(context);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> trim());
        buttons.addView(cancel);
        buttons.addView(mPlayButton);
        buttons.addView(save);
        // At this point mDurationMs is 0, so the label reads a zero-length range until a file is
        // loaded.
        updateRangeText();
    }

    /** Loads the file's length and the preview player; the range starts as the whole file, cut to the max duration. */
    @Override
    public void setMediaUri(Uri uri) {
        mUri = uri;
        // The old player is released before the new load; its late callbacks are ignored by the
        // identity checks in preparePlayer.
        releasePlayer();
        mDurationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A duration that is not a number makes parseLong throw a NumberFormatException, which
            // the RuntimeException catch turns into a length of 0.
            mDurationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRangeBar.setEnabled(mDurationMs > 0);
        mRangeBar.setThumbValue(RangeSeekBar.THUMB_START, 0f);
        mRangeBar.setThumbValue(RangeSeekBar.THUMB_END, 100f);
        applyMaxRange();
        updateRangeText();
        preparePlayer();
    }

    @Override
    public void getTrimListener(VideoUtils.ITrimListener listener) {
        mListener = listener;
    }

    /** Longest range that can be chosen, in seconds; 0 or less means no limit. */
    @Override
    public void setMaxDuration(int maxDuration) {
        // The limit is stored even when no file is loaded yet; applyMaxRange ignores it until a
        // duration is known, and setMediaUri applies it later.
        mMaxDurationSec = maxDuration;
        applyMaxRange();
        updateRangeText();
    }

    @Override
    public void pause() {
        // The watcher is removed first, so it can't fire again against a paused player.
        mHandler.removeCallbacks(mPreviewWatcher);
        // isPlaying is only asked of a player whose prepared callback has run.
        if (mPlayer != null && mPlayerReady && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mPlayButton.setText("\u25B6");
    }

    @Override
    public void destroy() {
        // Dropping all callbacks also discards a trim result that is already queued but not yet
        // delivered.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        mListener = null;
    }

    /** Folder the trimmed file is moved into; null leaves it where the trim wrote it. */
    @Override
    public void setDestinationPath(String destination) {
        mDestinationPath = destination;
    }

    /** The trim keeps the source's speed. */
    @Override
    public float getSpeed() {
        return 1.0f;
    }

    /** Audio trims have one length limit for every user (setMaxDuration), so this changes nothing. */
    @Override
    public void enableProMode(boolean value) {
    }

    /** The trim always writes compressed AAC first (WAV only as fallback), so this changes nothing. */
    @Override
    public void enableCompression(boolean value) {
    }

    /** The trimmed file stays on the device; there is no upload variant, so this changes nothing. */
    @Override
    public void setIsUpload(boolean value) {
    }

    long getStartMs() {
        // For example, a start thumb at 25 on an 80000 ms file gives Math.round(0.25 * 80000) =
        // 20000 ms.
        return Math.round(mRangeBar.getThumbValue(RangeSeekBar.THUMB_START) / 100.0 * mDurationMs);
    }

    long getEndMs() {
        return Math.round(mRangeBar.getThumbValue(RangeSeekBar.THUMB_END) / 100.0 * mDurationMs);
    }

    /** Cuts the chosen range on a worker thread; the listener hears the outcome on the UI thread. */
    void trim() {
        // A second tap while a cut is running, or a tap before any file is loaded, does nothing.
        if (mTrimming || mUri == null) {
            return;
        }
        pause();
        // The listener, URI and times are read here on the UI thread, so the worker never reads
        // view state.
        final VideoUtils.ITrimListener listener = mListener;
        final Uri uri = mUri;
        final long startMs = getStartMs();
        final long endMs = getEndMs();
        // Thumbs at the same value give an empty range; the error goes to the listener at once
        // rather than being posted.
        if (endMs <= startMs) {
            if (listener != null) {
                listener.onError("Error:Range");
            }
            return;
        }
        mTrimming = true;
        if (listener != null) {
            listener.onTrimStarted();
        }
        new Thread(() -> {
            String result = VideoUtils.trimAudio((int) mDurationMs, uri, startMs, endMs);
            // A null result or one starting with "Error:" counts as a failure and is passed on
            // unchanged; only a successful path is moved.
            final String path = result == null || result.startsWith("Error:") ? result : moveToDestination(result);
            // mTrimming is cleared on the UI thread before the listener is told, so the listener
            // may start another cut.
            mHandler.post(() -> {
                mTrimming = false;
                if (listener == null) {
                    return;
                }
                if (path == null || path.startsWith("Error:")) {
                    // A null result reaches onError as null.
                    listener.onError(path);
                } else {
                    listener.onTrimFinished(Uri.fromFile(new File(path)));
                }
            });
        }, "AudioTrim").start();
    }

    private String moveToDestination(String path) {
        if (mDestinationPath == null) {
            return path;
        }
        File source = new File(path);
        File dir = new File(mDestinationPath);
        // When the file was already written into the destination folder, no rename is attempted.
        if (dir.equals(source.getParentFile())) {
            return path;
        }
        dir.mkdirs();
        File target = new File(dir, source.getName());
        // When renameTo fails, the original path is returned and the trim still counts as a
        // success.
        return source.renameTo(target) ? target.getAbsolutePath() : path;
    }

    private void applyMaxRange() {
        if (mMaxDurationSec > 0 && mDurationMs > 0) {
            // The limit becomes a percentage of the file's length: a 30 s limit on a 120000 ms
            // file gives 30 * 1000 * 100 / 120000 = 25. A limit longer than the file gives more
            // than 100, which setMaxRange clamps to 100.
            mRangeBar.setMaxRange(mMaxDurationSec * 1000f * 100f / mDurationMs);
        } else {
            mRangeBar.setMaxRange(100f);
        }
    }

    private void updateRangeText() {
        long start = getStartMs();
        long end = getEndMs();
        mRangeText.setText(VideoUtils.stringForTime((int) start) + " - " + VideoUtils.stringForTime((int) end)
                + "  (" + VideoUtils.stringForTime((int) (end - start)) + ")");
    }

    private void preparePlayer() {
        if (mUri == null) {
            return;
        }
        // The local reference lets each callback check that its player is still mPlayer, so a
        // replaced or released player can't enable or disable the button.
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPlayerReady = false;
        player.setOnPreparedListener(mp -> {
            if (mPlayer == player) {
                mPlayerReady = true;
                mPlayButton.setEnabled(true);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mPlayer == player) {
                mPlayButton.setEnabled(false);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call an
            // OnCompletionListener.
            return true;
        });
        try {
            player.setDataSource(getContext(), mUri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayButton.setEnabled(false);
        }
    }

    private void togglePreview() {
        if (mPlayer == null || !mPlayerReady) {
            return;
        }
        if (mPlayer.isPlaying()) {
            pause();
            return;
        }
        // Each start seeks to the start thumb, so a preview always begins at the chosen start even
        // after a pause partway through.
        mPlayer.seekTo((int) getStartMs());
        mPlayer.start();
        mPlayButton.setText("\u275A\u275A");
        // The first check comes one poll period after start.
        mHandler.postDelayed(mPreviewWatcher, PREVIEW_POLL_MS);
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mPreviewWatcher);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayerReady = false;
        // The play button stays off until the next preparePlayer reaches its prepared callback.
        mPlayButton.setEnabled(false);
    }
}
