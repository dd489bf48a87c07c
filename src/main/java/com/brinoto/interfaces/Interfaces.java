/*
 * Declares the callback contracts that other classes implement to hear about finished processing,
 * saved files, progress, ads, drafts, slider and sticker changes, picked media, loaded bitmaps,
 * downloads, deletions and filter taps. The nested types hold no state and call nothing. Each one
 * only fixes the method shapes that a caller invokes and a listener implements. Most are
 * interfaces, while OnProgressUpdate, OnImageSelectedListener and AudioSelectedListener are
 * abstract classes. The last two have empty method bodies, so a subclass overrides only the
 * callbacks it needs.
 */
package com.brinoto.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.brinoto.feed.Enums;
import com.brinoto.models.Filters;
import com.brinoto.models.Post;
import com.brinoto.view.stickers.Stickers;

import java.util.UUID;

public class Interfaces {


    public interface iProcessingCompleteListener {
        void onProcessingCompleted();
    }

    public interface iFileSavedListener {
        void onFileSaved(String filepath);

        void onProgressUpdate(int percentcomplete);
    }

    public interface OnChangeListener {
        void onTickPressed();

        void onCrossPressed();
    }

    public interface OnAdLoadedListener {
        public void onAdLoaded(View view);

        public void onAdFailedToLoad();
    }


    public interface IDraftOperationListener {
        void onProcessingCompleted(Post post);
    }

    /**
     * T is bounded by RecyclerView.ViewHolder, so an implementer creates and binds its own holder
     * type; onBindViewHolder takes the position before the holder.
     */
    public interface IAddListItemView<T extends RecyclerView.ViewHolder> {
        T createViewHolder(ViewGroup parent, int viewType);

        int getItemViewType(int position);

        void onBindViewHolder(int position, T holder);
    }

    public interface FirstTouchListener {
        void onFirstTouch();
    }

    public interface LoadMoreListner {
        void loadMoreData(int page);

    }

    public interface MaskChangedListener {
        void onMaskChanged(boolean previewActive);
    }

    /**
     * This is an abstract class rather than an interface, so it cannot be written as a lambda;
     * callers must subclass it, for example anonymously.
     */
    public static abstract class OnProgressUpdate {

        public abstract void onProgressUpdate(int progress);

    }


    public interface OnProgressUpdateListener {
        void onProgressUpdate(Enums.SliderType sliderType, int currentProgress, int painProgress);

        void onStopTrackingTouch(Enums.SliderType sliderType, int ProgressMax);

        void onStartTrackingTouch(Enums.SliderType sliderType, int ProgressMax);
    }

    public interface OnStickerUpdateListener {

        void onStickerUpdate(int progress, Stickers stickers);
    }


    /**
     * Every method has an empty body, so a listener that overrides none of them does nothing on
     * any event.
     */
    public static abstract class OnImageSelectedListener {

        public void onOverlaySelected(Uri previewUri, Stickers stickers, int id) {
        }

        public void onImageSelected(Uri imgUri, String documentName) {
        }

        public void onBitmapLoaded(Bitmap bitmap) {
        }

        public void onAudioSelected(Uri audioUri, String trackName) {
        }

    }

    /**
     * Inherits the four no-op callbacks and adds selectFromFile, which is also a no-op until
     * overridden.
     */
    public static abstract class AudioSelectedListener extends OnImageSelectedListener {

        public void selectFromFile() {

        }

    }

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Failures arrive as a Volley VolleyError rather than as a thrown exception.
     */
    public interface OnBitmapRetrieved{
        void onSuccessfulResponse(Bitmap resource);

        void onErrorResponse(VolleyError volleyError);
    }

    public interface FrameLoadedListener{
        void onFrameLoaded(UUID requestUID, Bitmap bitmap);
    }

    public interface OnSlideListener {
        void onSlide(int progress);
    }

    public interface ProcessUpdateListener {
        void showHideProgress(boolean show);
        void onProcessingCompleted();
    }


    public interface OnStrengthListener {
        void onStrengthSlide(int strength);
    }

    public interface OnVideoDownloadListener {
        void onVideoDownloaded(String mVideoPath);

        void onErrorResponse(VolleyError error);
    }


    public interface iContentDeleteListener {
        void onContentDeleted(int position);
    }

    public interface OnFilterClickListener {

        public void onFilterClick(Filters.Filter selectedItem);
    }

    public interface OnApngBitmapCallbackListener {

        public void onBitmapLoaded(java.util.UUID frameUID, Bitmap bitmap);
    }
}
