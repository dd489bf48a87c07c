/*
 * Singleton helper for picking media. It lists device images and videos from MediaStore as file
 * URIs. It decodes images from content or http(s) URIs into RGB_565 bitmaps that fit a target box
 * with even dimensions. It also holds one shared current photo URI. A nested RecyclerView holder
 * wraps an ImageView item.
 */
package com.brinoto.managers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.application.BaseApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GalleryManager {

    private static GalleryManager galleryManager;
    private Uri mCurrentPhotoPath;

    private GalleryManager() {

    }

    /**
     * Created on the first call and reused by later ones.
     */
    public static GalleryManager getInstance() {

        if (galleryManager == null) {
            galleryManager = new GalleryManager();
        }
        return galleryManager;
    }

    /**
     * Schemes starting with "http" (which also covers https) are read through URL; all others go
     * through the application's ContentResolver. Any exception is printed and yields null. With
     * inJustDecodeBounds set, the result is null too, but the options receive the image size.
     */
    protected Bitmap decode(Uri imageUri, BitmapFactory.Options o) {
        Bitmap bitmap = null;
        try (InputStream inputStream =
                    imageUri.getScheme().startsWith("http") || imageUri.getScheme().startsWith("https") ?
                            new URL(imageUri.toString()).openStream() :
                            BaseApplication.getInstance().getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Queries JPEG and PNG images, newest first by DATE_TAKEN, and turns each non-empty DATA path
     * into a file: URI. Rows with empty paths are skipped.
     */
    public List<Uri> getAlbumThumbnails(Context mContext) {
        ArrayList<Uri> imgs = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        String selection = MediaStore.Images.Media.MIME_TYPE + "=?"
                + " OR " + MediaStore.Images.Media.MIME_TYPE + "=?";

        cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            if (cursor.moveToFirst()) {
                do {
                    absolutePathOfImage = cursor.getString(column_index_data);
                    if (!TextUtils.isEmpty(absolutePathOfImage)) {
                        Uri uri2 = Uri.parse("file:" + absolutePathOfImage);
                        if (!TextUtils.isEmpty(uri2.getPath())) {
                            imgs.add(uri2);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return imgs;
    }

    /**
     * Decodes in two passes. For a 4000x3000 source and a 1000x1000 target, the loop stops at
     * scale 4 and the decrement gives 3, which BitmapFactory treats as 2, giving 2000x1500. The
     * width ratio 2 beats the height ratio 1.5, so the height becomes 1500/2 = 750 and the result
     * is 1000x750.
     */
    public Bitmap getBitmap(Uri uri, int dstWidth, int dstHeight) {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(uri, o);

        int scale = 1;
        while (o.outWidth / scale > dstWidth || o.outHeight / scale > dstHeight) {
            scale++;
        }

        // one step below the fitting sample size, so the decoded image is not smaller than the target
        scale--;
        if (scale < 1) {
            scale = 1;
        }


        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // RGB_565 uses two bytes per pixel and drops alpha.
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        o2.inPurgeable = true;
        o2.inTempStorage = new byte[32 * 1024];
        Bitmap b = decode(uri, o2);
        if (b == null)
            return null;


        float widthRatio = (float) b.getWidth() / dstWidth;
        float heightRatio = (float) b.getHeight() / dstHeight;

        //  width and height values are set maintaining the aspect ratio of the image
        if (widthRatio > heightRatio) {
            dstHeight = (int) (b.getHeight() / widthRatio);
        } else {
            dstWidth = (int) (b.getWidth() / heightRatio);
        }

        //  resize the bitmap, rounding odd dimensions down to even ones
        Bitmap tmpBmp = Bitmap.createScaledBitmap(b, dstWidth % 2 == 1 ? dstWidth - 1 : dstWidth,
                dstHeight % 2 == 1 ? dstHeight - 1 : dstHeight, true);
        // createScaledBitmap may return the same bitmap when the size already matches, so the
        // source is recycled only when a new one was made.
        if (tmpBmp != b) {
            b.recycle();
            b = tmpBmp;
            System.gc();
        }
        return b;
    }

    /**
     * Same steps and result as getBitmap.
     */
    public Bitmap getBitmapWithScaledDimensions(Uri uri, int dstWidth, int dstHeight) {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(uri, o);

        int scale = 1;
        while (o.outWidth / scale > dstWidth || o.outHeight / scale > dstHeight) {
            scale++;
        }

        scale--;
        if (scale < 1) {
            scale = 1;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        o2.inPurgeable = true;
        o2.inTempStorage = new byte[32 * 1024];
        Bitmap b = decode(uri, o2);
        if (b == null)
            return null;


        float widthRatio = (float) b.getWidth() / dstWidth;
        float heightRatio = (float) b.getHeight() / dstHeight;
        if (widthRatio > heightRatio) {
            dstHeight = (int) (b.getHeight() / widthRatio);
        } else {
            dstWidth = (int) (b.getWidth() / heightRatio);
        }

        Bitmap tmpBmp = Bitmap.createScaledBitmap(b, dstWidth % 2 == 1 ? dstWidth - 1 : dstWidth,
                dstHeight % 2 == 1 ? dstHeight - 1 : dstHeight, true);
        if (tmpBmp != b) {
            b.recycle();
            b = tmpBmp;
            System.gc();
        }
        return b;
    }

    public Uri getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * Queries MP4 videos longer than 2000 ms, newest first, as file: URIs. Unlike the image query,
     * it does not check the parsed URI's path.
     */
    public List<Uri> getVideoThumbnails(Context mContext) {
        List<Uri> videos = new ArrayList<Uri>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage = null;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String selections = MediaStore.Video.Media.DURATION + ">?" + " AND "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"2000", "video/mp4"};
        String sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";

        cursor = mContext.getContentResolver().query(uri, projection,
                selections, selectionArgs, sortOrder);

        if (cursor != null) {
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            if (cursor.moveToFirst()) {
                do {
                    absolutePathOfImage = cursor.getString(column_index_data);
                    if (!TextUtils.isEmpty(absolutePathOfImage)) {
                        videos.add(Uri.parse("file:" + absolutePathOfImage));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return videos;
    }

    /**
     * Stored on the singleton, so the value is shared by all callers.
     */
    public void setCurrentPhotoPath(Uri currentPhotoPath) {
        this.mCurrentPhotoPath = currentPhotoPath;
    }

    /**
     * The item view itself must be an ImageView; any other view fails the cast.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GalleryViewHolder(View v) {
            super(v);
            imageView = (ImageView) v;
        }
    }
}
