/*
 * Shows a full-screen dialog for choosing a sound effect. The user can hand the choice to the
 * activity's device picker, or browse a category grid, preview a track by streaming it, and add
 * it. Adding makes the activity download the track and pass the listener a file Uri. The grid and
 * the track list swap in place, and the back button's visibility records which one is showing. The
 * click handlers and binds share the player, the active row, the played rows and the selected
 * category. Every path that leaves the list, adds a track or stops the dialog releases the player.
 */
package com.brinoto.dialog;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.util.FontUtils;
import com.brinoto.view.BrinotoProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * Despite its name this is a Dialog. It acts as the click listener for the phone-upload, back and
 * cancel controls.
 */
public class AddAudioDialogFrament extends Dialog implements View.OnClickListener{

    private CardView uploadFromPhone;
    private ImageView backButton;
    private ImageView cancelButton;
    private RecyclerView categoryRecyclerView;
    private RecyclerView itemListRecyclerView;
    private BaseActivity mContext;
    private Interfaces.OnImageSelectedListener onAudioSelectedListener;
    private MediaPlayer mediaPlayer;
    private Runnable updateRunnable;
    private BrinotoRecyclerAdapter mCategoryAdapter;
    private BrinotoRecyclerAdapter mItemAdapter;
    /**
     * There are 11 thumbnails, picked by position modulo 11 for both categories and tracks.
     */
    private int[] sampleArray = {R.drawable.action01,R.drawable.action02,R.drawable.action03,R.drawable.action04, R.drawable.action05, R.drawable.action06,
            R.drawable.action07, R.drawable.action08, R.drawable.action09, R.drawable.action10, R.drawable.action11};

    /**
     * Has the same length as sampleArray, so category i shows title i and image i.
     */
    private String[] titleArray = {"Action","Ambience","Animal","Cinematic","Comic","Effects","Household","Human", "Instruments", "Si-Fi", "Vehicle"};

    /**
     * Eight preview sources, chosen by row modulo 8. The same string is streamed for preview and
     * passed to the download when added.
     */
    private String[] audioSampleArray = {"https://file-examples.com/wp-content/uploads/2017/11/file_example_MP3_1MG.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-2.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-3.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-4.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-5.mp3",
            "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-6.mp3",
            "https://file-examples.com/wp-content/uploads/2017/11/file_example_MP3_700KB.mp3"};

    /**
     * The no-argument constructor binds to the looper of the thread that builds the dialog, and
     * the progress poll runs there.
     */
    private Handler handler = new Handler();

    /**
     * Rows in the current category whose track has finished preparing, which reveals their add
     * button. It is cleared on each category change.
     */
    private SparseBooleanArray playedItemArray = new SparseBooleanArray();
    /**
     * -1 means no row owns the player. Every path that releases the player resets it to -1.
     */
    private int currentPlayingPosition = -1;

    /**
     * True once the current player has finished preparing.
     */
    private boolean isMediaPlayerPrepared;

    /**
     * One-based id of the open category, or -1. It is used for item titles and for the download
     * key.
     */
    private int selectedCategoryId = -1;

    /**
     * The layout must be set before init runs, because init looks up views by id.
     */
    public AddAudioDialogFrament(BaseActivity context, Interfaces.OnImageSelectedListener onAudioSelectedListener) {
        super(context, android.R.style.Theme_DeviceDefault);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_select_audio);
        this.mContext = context;
        this.onAudioSelectedListener = onAudioSelectedListener;
        init();
    }

    private void init() {

        uploadFromPhone = (CardView) findViewById(R.id.uploadFromPhone);
        backButton = (ImageView) findViewById(R.id.btnBack);
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        itemListRecyclerView = findViewById(R.id.itemListRecyclerView);

        uploadFromPhone.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Categories show in two columns, tracks in one.
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
        itemListRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mCategoryAdapter = new BrinotoRecyclerAdapter();
        mItemAdapter = new BrinotoRecyclerAdapter();
        TextView uploadFromPhoneText = findViewById(R.id.uploadFromPhoneText);
        uploadFromPhoneText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_import, 0, 0, 0);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, (TextView)findViewById(R.id.uploadFromPhoneText));
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView)findViewById(R.id.tvTitle));

        // Only 10 categories are bound, so positions 0 to 9 are used and the eleventh title and
        // image never appear.
        mCategoryAdapter.setParamaters(10, new Interfaces.IAddListItemView<CategoryViewHolder>() {
            @Override
            public CategoryViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_audio_category_view, null, false));
            }

            @Override
            public void onBindViewHolder(int position, CategoryViewHolder holder) {
                holder.itemView.invalidate();
                holder.title.setText(titleArray[position%titleArray.length]);
                // The label comes from the position, so position 4 reads "05 Tracks". The track
                // list always has 12 rows.
                holder.totalItem.setText(String.format("%02d Tracks", position+1));
                holder.thumbnail.setImageResource(sampleArray[position%sampleArray.length]);
                // Tapping a category swaps the grid for the track list and shows back instead of
                // cancel.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryRecyclerView.setVisibility(View.GONE);
                        itemListRecyclerView.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        uploadFromPhone.setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.tvTitle)).setText(titleArray[position%titleArray.length]);
                        // Clearing the played rows and the active row before rebinding keeps the
                        // previous category's state off the new rows.
                        playedItemArray.clear();
                        // For example, tapping position 3 ("Comic") sets the id to 4.
                        selectedCategoryId = position+1;
                        currentPlayingPosition = -1;
                        mItemAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });

        // Every category lists 12 tracks.
        mItemAdapter.setParamaters(12, new Interfaces.IAddListItemView<ItemViewHolder>() {
            @Override
            public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_audio_item_view, null, false));
            }

            @Override
            public void onBindViewHolder(final int position, final ItemViewHolder holder) {
                // The title text is joined to " %02d" and used as the format, so category 4, row 0
                // reads "Comic 01".
                holder.title.setText(String.format(titleArray[(selectedCategoryId - 1)%titleArray.length]+" %02d", position+1));
                // The add button shows only for rows whose preview has played in this category.
                holder.addAudio.setVisibility(playedItemArray.get(position)?View.VISIBLE: View.GONE);
                holder.thumbnail.setImageResource(sampleArray[position%sampleArray.length]);
                // The pause icon shows only on the active row, and only while the player is
                // actually playing. notifyItemChanged rebinds the row to refresh it.
                holder.playPause.setImageResource((currentPlayingPosition == position && mediaPlayer!=null && mediaPlayer.isPlaying())?R.drawable.ic_pause_24px:R.drawable.ic_play_24px);

                // The spinner is hidden on every bind, so the rebind in onPrepared removes it.
                holder.progressCircular.setVisibility(View.GONE);
                holder.playPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the same row is tapped again the player is toggled instead of
                        // replaced. currentPlayingPosition equals this row only while a player
                        // exists.
                        if(currentPlayingPosition == position) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else if (isMediaPlayerPrepared) {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                                mediaPlayer.start();
                            }

                            mItemAdapter.notifyItemChanged(position);
                        } else {
                            // The previous row is kept so its icon can be reset to play after the
                            // switch.
                            int lastPosition = currentPlayingPosition;
                            currentPlayingPosition = currentPlayingPosition == position?-1:position;
                            if(mediaPlayer != null) {
                                // The old player is released first so only one stream plays. Its
                                // pending prepared callback then fails the identity check.
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            isMediaPlayerPrepared = false;
                            // Keeps the CPU awake during streaming playback; this needs the
                            // wake-lock permission.
                            mediaPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mp) {
                                    // Ignore players that were replaced before they finished preparing
                                    if(mp == mediaPlayer) {
                                        isMediaPlayerPrepared = true;
                                        mp.start();
                                        playedItemArray.put(position,true);
                                        // Duration and current position are both in milliseconds,
                                        // so the polled position fills the bar in proportion.
                                        holder.progressBar.setMax(mediaPlayer.getDuration());
                                        // The holder is captured at bind time, so the poll writes
                                        // into this row's bar.
                                        updateTimer(holder.progressBar);
                                        mItemAdapter.notifyItemChanged(position);
                                    }
                                }
                            });

                            if(currentPlayingPosition != -1) {
                                if(currentPlayingPosition == lastPosition) {
                                    mediaPlayer.start();
                                } else {
                                    try {
                                        // Row 9 uses source 9 modulo 8, which is 1.
                                        mediaPlayer.setDataSource(mContext, Uri.parse(audioSampleArray[position % audioSampleArray.length]));
                                        // prepareAsync returns at once. Playback starts in
                                        // onPrepared, and the spinner shows until the row is
                                        // rebound.
                                        mediaPlayer.prepareAsync();
                                        holder.progressCircular.setVisibility(View.VISIBLE);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Rebinding the old row turns its icon back to play.
                            if(lastPosition != -1) {
                                mItemAdapter.notifyItemChanged(lastPosition);
                            }

                        }
                    }
                });

                // Adding stops any preview, has the activity download the track, passes the saved
                // file to the listener as an audio Uri, and closes the dialog.
                holder.addAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The preview is released before downloading so it stops playing.
                        if(mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            currentPlayingPosition = -1;
                        }
                        // Rebinds this row so the player icon no longer shows pause.
                        mItemAdapter.notifyItemChanged(position);
                        mContext.downloadAudio(new Interfaces.OnVideoDownloadListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the dialog stays open and an error message is shown.
                                mContext.hideBrinotoProgress();
                                mContext.showDialog(true, mContext.getString(R.string.generic_error));
                            }

                            @Override
                            public void onVideoDownloaded(String filePath) {
                                onAudioSelectedListener.onAudioSelected(Uri.fromFile(new File(filePath)), "audio/*");
                                mContext.hideBrinotoProgress();
                                dismiss();
                            }
                        }, audioSampleArray[position % audioSampleArray.length], selectedCategoryId+ "_" + position);
                    }
                });
            }


            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });

        categoryRecyclerView.setAdapter(mCategoryAdapter);
        itemListRecyclerView.setAdapter(mItemAdapter);
    }

    /**
     * Restarts the 100 ms progress poll. A new Runnable is made for the given bar after the old
     * one's pending post is removed, so only one loop runs. The loop reposts itself every 100 ms
     * and writes progress only while the player is playing.
     */
    private void updateTimer(final BrinotoProgressBar progressBarView) {
        // Removing the pending post keeps two loops from running against different bars.
        if(updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if(mediaPlayer != null) {
                    if(mediaPlayer.isPlaying()) {
                        progressBarView.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }

                handler.postDelayed(updateRunnable,100);
            }
        };

        handler.postDelayed(updateRunnable, 100);
    }


    @Override
    public void onBackPressed() {
        // From the track list, back returns to the grid instead of closing the dialog.
        if(backButton.getVisibility() == View.VISIBLE) {
            backButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uploadFromPhone :
                // Dismisses only while showing with a live activity, but launches the device
                // picker in either case.
                if(this.isShowing() && mContext.isAlive()) {
                    dismiss();
                }
                mContext.dispatchPickAudioIntent(onAudioSelectedListener);
                break;
            case R.id.btnBack:
                // Releases the preview and resets the active row before the list is hidden.
                if(mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    currentPlayingPosition = -1;
                    selectedCategoryId = -1;
                }
                itemListRecyclerView.setVisibility(View.GONE);
                categoryRecyclerView.setVisibility(View.VISIBLE);
                uploadFromPhone.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tvTitle)).setText(mContext.getString(R.string.add_sfx));
                break;
            case R.id.btnCancel:
                if(this.isShowing() && mContext.isAlive()) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the poll started by updateTimer and releases the player, so no audio or polling
        // continues once the dialog stops.
        handler.removeCallbacks(updateRunnable);
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentPlayingPosition = -1;
        }
    }

    /**
     * Holds one category card's views; its fonts are set once here and not on every bind.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title, totalItem;
        ImageView thumbnail;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            totalItem = itemView.findViewById(R.id.itemCount);
            thumbnail = itemView.findViewById(R.id.thumbnail);

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_BOLD, title);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,totalItem);
        }
    }

    /**
     * Holds one track row's views. Fonts and progress-bar styling are applied once when the holder
     * is made, and binds then only set content and state.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addAudio;
        ImageView playPause, thumbnail;
        BrinotoProgressBar progressBar;
        ProgressBar progressCircular;

        public ItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.itemTitle);
            addAudio = itemView.findViewById(R.id.addAudio);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            playPause = itemView.findViewById(R.id.playPause);
            progressBar = itemView.findViewById(R.id.progress_bar);

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
            progressCircular = itemView.findViewById(R.id.progress_circular);
            progressBar.setmDisableText(true);
            progressBar.getCircularProgressBar().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
    }
}
