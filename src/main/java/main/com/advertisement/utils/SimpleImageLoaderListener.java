/*
 * Each result of displayImageToImageView reaches one of these, with the url, view and tag it was
 * given.
 */
package main.com.advertisement.utils;

import android.widget.ImageView;

/**
 * Result of AndroidUtil.displayImageToImageView.
 */
public interface SimpleImageLoaderListener {
    void onSuccess(String imageUrl, ImageView imageView, Object tag);

    void onFailure(String imageUrl, ImageView imageView, Object tag, String code, String msg);
}
