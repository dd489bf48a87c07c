/*
 * Shows the photo album screen that PhotoAlbumFragment provides, using the layout returned by
 * getLayoutId. Once the view exists, it adds two selector rows that ask the host activity to open
 * the gallery or the camera.
 */
package com.mivonor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.czp.motion.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.fragments.PhotoAlbumFragment;

public class GalleryFragment extends PhotoAlbumFragment {

    private LinearLayout llGallerySelector, llCameraSelector;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super runs first so the inherited album view setup finishes before the selector rows are
        // bound.
        super.onViewCreated(view, savedInstanceState);

        // getView() is the same view passed in here. The layout must contain both selector ids, or
        // the listener setup below throws.
        llGallerySelector = (LinearLayout)getView().findViewById(R.id.llGallerySelector);
        llCameraSelector = (LinearLayout)getView().findViewById(R.id.llCameraSelector);

        llGallerySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions exist only on BrinotoFragmentActivity. With any other host the
                // click does nothing.
                if (mContext instanceof BrinotoFragmentActivity) {
                    ((BrinotoFragmentActivity)mContext).openGallery();
                }
            }
        });

        // Uses the same host check as the gallery row. With any other host the click does nothing.
        llCameraSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof BrinotoFragmentActivity) {
                    ((BrinotoFragmentActivity)mContext).openCamera();
                }
            }
        });
    }

    /**
     * Must be a layout holding llGallerySelector and llCameraSelector, because onViewCreated looks
     * both up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery;
    }
}
