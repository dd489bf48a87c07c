/*
 * Fetches feed data, images and media files for the app. Requests built from a FeedParams go to
 * the application's Volley request queue, or are answered from the Volley cache when the params
 * ask for cache only. Media downloads (APNG, audio, overlay, video, bitmaps) are submitted to one
 * single-thread executor, so they run one after another off the main thread. Each first checks
 * storage or the image cache, then falls back to the blocking downloadVideo or downloadBitmap
 * helpers. Results are posted back to the main looper, where the listener gets either a success
 * callback or an error callback carrying a VolleyError.
 */
package com.brinoto.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.android.volley.Cache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.BrinotoThreadPool;
import com.brinoto.managers.SDCardManager;
import com.brinoto.util.FileUtils;
import com.brinoto.util.SaltUtils;
import com.brinoto.util.Utils;
import com.brinoto.videos.trim.VideoUtils;
import com.brinoto.view.stickers.BrinotoFeedLoader;
import com.brinoto.volley.MultipartFeedRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FeedManager {

    private static final String TAG = FeedManager.class.getSimpleName();
    /**
     * Shared instance, created by getInstance on the first call and returned on every later call.
     */
    private static FeedManager mFeedManager;

    /**
     * Compress bitmap given according to alpha
     * @param bitmap bitmap object that needs to be compressed
     * @return bitmap that is compressed
     */
    private Bitmap getCompressBitmap(Bitmap bitmap) {

        // Encodes into memory and then decodes the bytes back, so the caller gets a new Bitmap
        // that has passed through the chosen format rather than the input object itself.
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();

        int quality;
        // Bitmaps with an alpha channel go through PNG, which is lossless and keeps transparency,
        // so the quality value 0 does not lower quality; opaque bitmaps go through JPEG at top
        // quality.
        if (bitmap.hasAlpha()) {
            quality = 0;
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, outstr);
        } else {
            quality = 100; // 0 - maximum compression, 100 - minimum
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outstr);
        }

        //return bitmap uncompressed....
        return BitmapFactory.decodeStream(new ByteArrayInputStream(outstr.toByteArray()), null, null);
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static FeedManager getInstance() {

        if (mFeedManager == null) {
            mFeedManager = new FeedManager();
        }
        return mFeedManager;
    }

    /**
     * Sample Sizing of bitmaps
     * @param options options of bitmap to be loaded
     * @param reqWidth required width of photo
     * @param reqHeight required height of photo
     * @return sample size of bitmap
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the source size that a bounds-only decode stored in options; the sample size stays
        // 1 when the image already fits both requested sides.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image requested at 1000x1000 gives round(3000/1000)=3 and
        // round(4000/1000)=4, and the smaller value, 3, is returned.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * clears cache
     */
    public void clearCache() {
        // Empties the Volley cache of the application's request queue, which includes the entries
        // that getDataFromCache reads; a queue without a cache is skipped.
        Cache cache = BaseApplication.getInstance().getRequestQueue().getCache();
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * server call to download apng file
     * @param url video to be downloaded
     * @param category category of template
     * @param uid id of item
     * @param listener called if download is completed
     * @param update called to update progress
     */
    public void downloadApng(final String url, final String uid, final String category,
                             final Interfaces.OnVideoDownloadListener listener, final Interfaces.OnProgressUpdate update) {
        // Runs on the shared single-thread executor, so this download waits behind any other
        // download queued by this class.
        BrinotoThreadPool.getSingleThreadExecuter().submit(new Runnable() {

            // Result holder shared with the main-thread callback below; null or empty means
            // failure.
            private String path;

            @Override
            public void run() {

                // An existing final file skips the download, and its path is reported right away.
                path = SDCardManager.getInstance().getApngFilePath(category, uid);
                if (TextUtils.isEmpty(path)) {

                    // The body is written into the temporary variant of the file (true) and
                    // renamed to the final variant (false) only after downloadVideo returns a
                    // path, so the final name is used only for a finished download.
                    File destination = SDCardManager.getInstance().createApngFile(category, uid, true);

                    path = downloadVideo(url, destination, update);
                    if (!TextUtils.isEmpty(path)) {
                        File finalFile = SDCardManager.getInstance().createApngFile(category, uid, false);
                        destination.renameTo(finalFile);
                        path = finalFile.getAbsolutePath();
                    }
                }

                // The listener is called on the main thread with the path, or with a VolleyError
                // that carries no details.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(path)) {
                            listener.onVideoDownloaded(path);
                        } else {
                            listener.onErrorResponse(new VolleyError());
                        }
                    }
                });
            }
        });
    }

    /**
     * server call to download Audio
     * @param url sound to be downloaded
     * @param uid id of item
     * @param listener called if download is completed
     * @param update called to update progress
     */
    public void downloadAudio(final String url, final String uid,
                              final Interfaces.OnVideoDownloadListener listener, final Interfaces.OnProgressUpdate update) {

        BrinotoThreadPool.getSingleThreadExecuter().submit(new Runnable() {

            // Both fields are filled on the worker thread and read by the main-thread callback;
            // error is set only when the copy fails.
            private String path;
            private VolleyError error;

            @Override
            public void run() {

                // A stored audio file for this uid is reported without any network call.
                path = SDCardManager.getInstance().getAudioFilePath(uid);
                if (TextUtils.isEmpty(path)) {

                    File destination = SDCardManager.getInstance().createAudioFile(uid);

                    // The body is first written to a temporary .mp3 file and trimmed there, and
                    // only then copied to destination.
                    File tmpFile = Utils.getNewTempAudioFile(true, ".mp3");
                    String tmpPath = downloadVideo(url, tmpFile, update);

                    if (!TextUtils.isEmpty(tmpPath)) {

                        Uri soundUri = Uri.parse(tmpPath);

                        // Reads the duration metadata of the downloaded file; release is wrapped
                        // so that a failure there does not stop the trim and copy.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(BrinoToApplication.getInstance(), soundUri);

                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When duration metadata is present, its parsed value is passed to
                        // trimAudio as both the length and the end point, with a start of 0.
                        if (duration != null) {
                            int seconds = Integer.parseInt(duration);
                            VideoUtils.trimAudio(seconds, Uri.fromFile(tmpFile), 0, seconds);
                        }

                        // The copy reads from tmpPath, the path downloadVideo returned for
                        // tmpFile; a copy failure leaves path empty and records a specific error
                        // message.
                        try {
                            FileUtils.copyFile(new File(tmpPath), destination);
                            path = destination.getAbsolutePath();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            error = new VolleyError("Unable to copy path temp to storage");
                        }
                    }
                    // Reached after both a failed and a successful download; the audio that is
                    // kept lives in destination.
                    tmpFile.delete();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(path)) {
                            listener.onVideoDownloaded(path);
                        } else {
                            // The copy error is passed on when there is one; any other failure
                            // gets a VolleyError with no details.
                            listener.onErrorResponse(error != null ? error : new VolleyError());
                        }
                    }
                });
            }
        });
    }

    /**
     * server call to download bitmap
     * @param url image to be downloaded
     * @param type type of file
     * @param listener called if download is completed
     * @param update called to update progress
     */
    public void downloadBitmap(final String url, final UrlTypes.TYPE type,
                               final Interfaces.OnBitmapRetrieved listener, final Interfaces.OnProgressUpdate update) {

        BrinotoThreadPool.getSingleThreadExecuter().submit(new Runnable() {

            // Shared with the main-thread callback; stays null when loading fails.
            private Bitmap bitmap;

            @Override
            public void run() {

                try {
                    // The loader's cache is checked first by URL and type, and a hit is decoded
                    // from the cached bytes without any network access.
                    Cache.Entry entry = BrinotoFeedLoader.getLoader().get(url, type);
                    if (entry != null) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(entry.data), null, options);

                        if (decoded != null) {
                            // Cached images go through the same encode-and-decode step as
                            // downloaded ones, so both paths hand back a bitmap in the same form.
                            bitmap = getCompressBitmap(decoded);
                        }
                    } else {

                        // On a cache miss, a width of 0 turns off sampling so the full-size image
                        // is downloaded, and a non-null result is written back to the loader's
                        // cache under the same type and URL.
                        bitmap = downloadBitmap(url, 0, 0, update);
                        if (bitmap != null) {
                            //Save to cache
                            BrinotoFeedLoader.getLoader().writeBitmap(type, url, bitmap);
                        }
                    }
                } catch (Exception e) {
                    // failures are reported below through the error callback
                } finally {

                    // Posting from finally lets the listener hear back on the main thread even
                    // when decoding or the download throws; a null bitmap becomes a VolleyError
                    // with no details.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (bitmap != null) {
                                listener.onSuccessfulResponse(bitmap);
                            } else {
                                listener.onErrorResponse(new VolleyError());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * server call to download Overlay
     * @param url overlay to be downloaded
     * @param category category of overlay
     * @param uid id of item
     * @param listener called if download is completed
     * @param update called to update progress
     */
    public void downloadOverlay(final String url, final String uid, final String category,
                                final Interfaces.OnVideoDownloadListener listener, final Interfaces.OnProgressUpdate update) {
        // Same flow as downloadApng with overlay files: an existing final file is reused,
        // otherwise the body goes into the temporary file, which is renamed to the final file on
        // success.
        BrinotoThreadPool.getSingleThreadExecuter().submit(new Runnable() {

            private String path;

            @Override
            public void run() {

                path = SDCardManager.getInstance().getOverlayFilePath(category, uid);
                if (TextUtils.isEmpty(path)) {

                    File destination = SDCardManager.getInstance().createOverlayFile(category, uid, true);

                    path = downloadVideo(url, destination, update);
                    if (!TextUtils.isEmpty(path)) {

                        File finalFile = SDCardManager.getInstance().createOverlayFile(category, uid, false);
                        destination.renameTo(finalFile);
                        path = finalFile.getAbsolutePath();
                    }
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(path)) {
                            listener.onVideoDownloaded(path);
                        } else {
                            listener.onErrorResponse(new VolleyError());
                        }
                    }
                });
            }
        });
    }

    /**
     * server call to download video
     * @param url video to be downloaded
     * @param uid id of item
     * @param listener called if download is completed
     * @param update called to update progress
     */
    public void downloadVideo(final String url, final String uid,
                              final Interfaces.OnVideoDownloadListener listener,
                              final Interfaces.OnProgressUpdate update) {

        // Unlike the APNG and overlay downloads, the body is written straight to the final video
        // file, with no temporary file or rename.
        BrinotoThreadPool.getSingleThreadExecuter().submit(new Runnable() {

            private String path;

            @Override
            public void run() {

                // A stored video for this uid is reported without any network call.
                path = SDCardManager.getInstance().getVideoFilePath(uid);
                if (TextUtils.isEmpty(path)) {

                    File destination = SDCardManager.getInstance().createVideoFile(uid);
                    path = downloadVideo(url, destination, update);
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(path)) {
                            listener.onVideoDownloaded(path);
                        } else {
                            listener.onErrorResponse(new VolleyError());
                        }
                    }
                });
            }
        });
    }

    /**
     * gets data from cache
     * @param mFeedParams FeedParams object
     */
    public void getDataFromCache(FeedParams mFeedParams) {

        // Looks up the raw Volley cache entry under the request URL; the answer is given
        // synchronously on the calling thread.
        Cache.Entry entry = BaseApplication.getInstance().getRequestQueue().getCache().get(mFeedParams.getUrl());

        if (entry != null) {

            try {
                // The cached bytes are read as UTF-8 text before parsing.
                String data = new String(entry.data, "UTF-8");
                try {
                    // Only a non-null target class other than String is parsed with Gson. For
                    // null, String, a missing entry or an encoding failure, execution falls
                    // through and the listener receives null.
                    if (null != mFeedParams.getClassName() && String.class != mFeedParams.getClassName()) {

                        GsonBuilder builder = new GsonBuilder();
                        // exclude static and protected fields
                        builder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED);
                        Gson gson = builder.create();
                        Object parsedGSONObject = gson.fromJson(data, mFeedParams.getClassName());

                        // The return keeps the trailing null response from being sent after a
                        // successful parse.
                        mFeedParams.listener.onResponse(parsedGSONObject);
                        return;
                    }
                } catch (Exception e) {
                    // A parse failure goes to the error listener as a ParseError, and the return
                    // keeps the success listener from also being called.
                    mFeedParams.errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        mFeedParams.listener.onResponse(null);
    }

    /**
     * queues up job
     * @param mFeedParams FeedParams object
     */
    public void queueJob(FeedParams mFeedParams) {

        // Cache-only params never reach the network; they are answered right away from the Volley
        // cache.
        if (!mFeedParams.isCacheOnly()) {

            // Copies the request settings from the params onto a FeedRequest. The headers come
            // from SaltUtils when the job is queued, not from the headerParams field of the
            // params.
            FeedRequest request = new FeedRequest(mFeedParams.getMethod(), mFeedParams.getUrl(), mFeedParams.getClassName(),
                    mFeedParams.listener, mFeedParams.errorListener);

            request.setShouldCache(mFeedParams.shouldCache());
            request.setRetrying(mFeedParams.isRetrying());
            request.setCachingTimeInMins(mFeedParams.getCachingTimeInMins());
            request.setUpdTime(mFeedParams.getUpdTime());
            request.isToBeRefreshed(mFeedParams.getIsToBeRefreshed());
            request.setTag(mFeedParams.getTag());
            request.setPriority(mFeedParams.getPriority());
            request.setTitle(mFeedParams.getTitle());
            request.setParseType(mFeedParams.getParseType());
            request.setApiHash(mFeedParams.getApiHash());
            request.setHeaderParams(SaltUtils.getHeaderParams());
            // The request queue then runs the request and calls the params' listener or
            // errorListener.
            BaseApplication.getInstance().addToRequestQueue(request);
        } else {
            getDataFromCache(mFeedParams);
        }
    }

    /**
     * queues up multipart job
     * @param mFeedParams FeedParams object
     * @param data is the data to be sent
     */
    public void queueJobMultipart(FeedParams mFeedParams, String data) {

        // Cache-only params are answered from the Volley cache, and the data string is not sent.
        if (!mFeedParams.isCacheOnly()) {

            MultipartFeedRequest request = new MultipartFeedRequest(mFeedParams.getMethod(), mFeedParams.getUrl(), mFeedParams.getClassName(),
                    mFeedParams.listener, mFeedParams.errorListener);

            // The body string is sent as given. Only the cache flag, tag, priority, parse type,
            // API hash and headers are set here, so the caching time, retry, update time, refresh
            // flag and title in the params have no effect on multipart requests.
            request.setBody(data);
            request.setShouldCache(mFeedParams.shouldCache());
            request.setTag(mFeedParams.getTag());
            request.setPriority(mFeedParams.getPriority());
            request.setParseType(mFeedParams.getParseType());
            request.setApiHash(mFeedParams.getApiHash());
            request.setHeaderParams(SaltUtils.getHeaderParams());
            BaseApplication.getInstance().addToRequestQueue(request);
        } else {
            getDataFromCache(mFeedParams);
        }
    }

    /**
     * does job of downloading bitmap from server
     * @param url image url
     * @param width width
     * @param height height
     * @param update called to update progress
     * @return Bitmap
     */
    public Bitmap downloadBitmap(String url, int width, int height, Interfaces.OnProgressUpdate update) {

        // Blocks the calling thread; the asynchronous downloadBitmap calls it from the executor.
        Bitmap bitmap = null;
        URL aURL;
        InputStream is = null;
        URLConnection conn;
        try {
            aURL = new URL(url);
            conn = aURL.openConnection();
            conn.setReadTimeout(10000); // 10 seconds
            conn.connect();

            // The cast needs an HTTP or HTTPS URL, since any other scheme throws and the catch
            // below then leads to null. Statuses up to and including 300 are treated as success.
            int response = ((HttpURLConnection)conn).getResponseCode();

            if(response > 300 ) {
                return null;
            }

            is = conn.getInputStream();

            // The whole body is buffered in memory because it may be decoded twice when sampling
            // is requested.
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();


            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            // we need to know how may bytes were read to write them to the byteBuffer
            int len = 0;
            int currentSize = 0;
            int totalSize = conn.getContentLength();
            int currProgress;

            while ((len = is.read(buffer)) != -1) {

                byteBuffer.write(buffer, 0, len);
                currentSize += len;
                // Example: with a 5000-byte body, after three full 1024-byte reads currentSize is
                // 3072 and progress is 3072*100/5000 = 61. Progress is reported only when the
                // server sent a positive length.
                currProgress = currentSize * 100 / totalSize;
                if (update != null && totalSize > 0) {

                    update.onProgressUpdate(currProgress);
                }
            }

            byteBuffer.flush();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // A positive width turns on a two-pass decode: the first pass reads only the bounds,
            // then calculateInSampleSize, with height as the other target, sets the sample size
            // that shrinks the real decode.
            if (width > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(byteBuffer.toByteArray()), null, options);

                options.inSampleSize = calculateInSampleSize(options, width, height);

                options.inJustDecodeBounds = false;
            }

            // Decodes the buffered bytes, sampled when a sample size was set above, and then
            // passes the result through getCompressBitmap.
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteBuffer.toByteArray()), null, options);

            bitmap = getCompressBitmap(bitmap);


        } catch (Exception e) {
            // The exception is printed, and the method returns whatever was assigned to bitmap so
            // far, or null if nothing was decoded.
            e.printStackTrace();
        } finally {
            // Closes the network stream whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * does job of downloading video
     * @param url video url
     * @param destination place to save video
     * @param update called to update progress
     * @return absolute path of the saved file, or null on failure
     */
    public String downloadVideo(String url, File destination, Interfaces.OnProgressUpdate update) {

        // Streams the response into destination in 1 KB chunks rather than into memory, which
        // suits large media files. It returns the absolute path on success, and null for a status
        // above 300 or any exception.
        URL aURL;
        URLConnection conn;
        InputStream is = null;
        OutputStream os = null;
        try {
            aURL = new URL(url);
            conn = aURL.openConnection();
            conn.setReadTimeout(10000); // 10 seconds
            conn.connect();

            int response = ((HttpURLConnection)conn).getResponseCode();

            if(response > 300 ) {
                return null;
            }

            is = conn.getInputStream();
            // Opening the output stream creates destination, or truncates it if it already exists.
            os = new FileOutputStream(destination);

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            // we need to know how may bytes were read to write them to the byteBuffer
            int len = 0;
            long currentSize = 0;
            // Long values keep currentSize * 100 within range for large files.
            long totalSize = conn.getContentLength();

            int currProgress;
            int percent = 0;

            while ((len = is.read(buffer)) != -1) {

                os.write(buffer, 0, len);
                currentSize = currentSize + len;

                currProgress = (int) (((currentSize * 100) / totalSize));

                // Progress is sent only when the whole percentage rises. A 10000-byte file read in
                // 1024-byte chunks reports 10, 20, 30 and so on, instead of one call per chunk.
                // With an unknown length of -1 the value is negative, so nothing is reported.
                int delta = currProgress - percent;
                if (delta > 0) {

                    if (update != null) {

                        update.onProgressUpdate(currProgress);
                    }
                    percent = currProgress;
                }
            }

            os.flush();

            // Reached only after the whole body has been copied and flushed; the finally block
            // still closes both streams.
            return destination.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Interface for triggering OnImageLoaded
     */
    public interface OnImageLoadedListener {
        /**
         * Callback that hands over a loaded bitmap.
         */
        void onImageLoaded(Bitmap bitmap);
    }
}
