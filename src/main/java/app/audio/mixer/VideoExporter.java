/*
 * Exports an edited clip in two parallel parts. Audio is extracted or trimmed from the source on a
 * background thread, while video is rendered through a SaveFilter that combines the ripple mask,
 * motion filter, overlay layers and APNG/Lottie players. When rendering completes, the callback
 * waits on the volatile trimPending flag, then appends the video and muxes in audio. It prefers
 * the extracted audio item, then request.targetUri, then the source URI. Finally it reports the
 * first output file that exists to the listener.
 */
package app.audio.mixer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.IPlayer;
import com.brinoto.opengl.video.SaveFilter;
import com.brinoto.opengl.video.SaveVideoConfig;
import com.brinoto.util.FileUtils;
import com.brinoto.util.Utils;
import com.brinoto.videos.trim.VideoUtils;
import com.brinoto.view.apng.APngPlayer;

import app.audio.effects.FadeItemFactory;
import app.audio.effects.LayerSettings;
import app.animation.AnimationPlayerBase;
import app.animation.LottieFrameSource;
import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class VideoExporter {

    private LayerSettings request;
    private Context context;
    private com.mediaframework.composition.items.AudioItem audioItem;

    private boolean hasAudioTrack = false;
    private boolean failed;
    private SaveVideoConfig.Listener listener;
    private AudioMixer trimTask;
    /**
     * Written by the trim or mixer threads and polled by the render-completion callback; volatile
     * makes the clearing write visible across those threads.
     */
    private volatile boolean trimPending = false;

    public VideoExporter(Context context, LayerSettings request) {
        this.context = context;
        this.request = request;
        trimTask = null;
        audioItem = null;
    }


    private void reset() {
    }

    /**
     * If reading the source metadata throws, no thread is started and trimPending stays false.
     * Otherwise the background thread either hands off to extractAudioItem or trims the whole
     * length and stores the result in request.targetUri.
     */
    private void trimAudioTrack() {
        if (request.sourceUri != null) {
            try {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(BrinoToApplication.getInstance(), request.sourceUri);
                String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                hasAudioTrack = hasAudio.equalsIgnoreCase("audio/mpeg") || hasAudio.equalsIgnoreCase("audio/mp4");
                hasAudioTrack = true;
                if (hasAudioTrack) {
                    // Set before the thread starts, so that a render finishing first still waits.
                    trimPending = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On this branch, the flag is cleared by the AudioMixer callbacks,
                                // not here.
                                if (Utils.hasLollipop()) {
                                    extractAudioItem();
                                } else {
                                    int lengthInMilliSec = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                                    // Trims from 0 to the full length in milliseconds, so it keeps
                                    // the entire audio.
                                    String trimmeAudioPath = VideoUtils.trimAudio(lengthInMilliSec, request.sourceUri, 0, lengthInMilliSec);
                                    if (!TextUtils.isEmpty(trimmeAudioPath)) {
                                        request.targetUri = Uri.parse(trimmeAudioPath);
                                    }
                                    markTrimDone();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The render's completion waits on this flag.
                                markTrimDone();
                            } finally {
                                try {
                                    // The retriever is released on the worker thread after either
                                    // branch returns.
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs an AudioMixer over the source file. Its callbacks set audioItem and clear trimPending,
     * and onError also reports failure to the listener.
     */
    public void extractAudioItem() {
        if (request.sourceUri != null) {
            String audioPath = FileUtils.getPath(context, request.sourceUri);
            trimPending = true;
            // The length is strength times endIndex in seconds. Example: strength 0.5 and endIndex
            // 20 gives 10 s.
            trimTask = new AudioMixer(audioPath, Duration.fromSeconds(request.strength * request.endIndex));
            trimTask.setListener(new AudioMixer.MixerListener() {
                @Override
                public void onProgress(AudioMixer task, float progress) {
                    if (listener != null) {
                    }
                }

                @Override
                public void onOutput(AudioMixer task, String outpoutPath, Duration timeRange) {

                    if (!TextUtils.isEmpty(outpoutPath)) {
                        // The item spans from zero to the mixer's reported length; the same range
                        // is passed twice.
                        TimeRange insertRange = TimeRange.of(Duration.zero(), timeRange);

                        audioItem = FadeItemFactory.createItem(outpoutPath, 1f, insertRange, insertRange);

                    } else {
                        audioItem = null;
                    }
                    markTrimDone();
                }

                @Override
                public void onFinished(AudioMixer task) {
                    // onOutput and onFinished both clear the flag, so whichever comes first
                    // releases the waiting render callback.
                    markTrimDone();
                }


                @Override
                public void onError(AudioMixer task, String error) {
                    failed = true;
                    markTrimDone();
                    if (listener != null) {
                        listener.onFailed(new Exception("Some error!!"));
                    }
                }
            });

            trimTask.start();
        }
    }

    private void markTrimDone() {
        trimPending = false;
    }

    /**
     * Collects a player for each APNG or Lottie layer, hands them to SaveFilter with the ripple
     * data, and builds the input list. That list is each overlay layer's video, or a bundled raw
     * resource when there is no overlay. Rendering then starts into a temporary file.
     */
    private void saveVideo() {
        SaveFilter saveFilter = new SaveFilter();
        RipplePointsManager.RippleInstance rippleInstance = request.ripple;
        int startIndex = request.startTime;
        int endIndex = request.endTime;
        GPUVideoLayerGroupFilter filter = request.filter;
        List<IPlayer> players = new ArrayList<>();
        for (GPUImageOverlayFilter.VideoLayer layer : filter.getCombinedApngAndLottieLayers()) {
            if (layer.isApng()) {
                APngPlayer aPngPlayer = new APngPlayer(context, layer.mApngPath, null);
                aPngPlayer.setFPS(layer.fps);
                // The layer's APNG path is overwritten with the player's absolute file path, which
                // changes the shared layer.
                layer.mApngPath = aPngPlayer.getFileAbsolutePath();
                players.add(aPngPlayer);
            } else if (layer.isLottie()) {
                AnimationPlayerBase lottieFrameSource = new LottieFrameSource(layer.mVideoPath, null);
                lottieFrameSource.setFrame(layer.fps);
                players.add(lottieFrameSource);
            }
        }
        Bitmap bitmap = rippleInstance.getBitmap();
        Mat rippleMat = rippleInstance.getMaskMat();
        OpenCVMotionFilter motionFilter = rippleInstance.getOpenCVMotionFilter();
        // The duration is passed in milliseconds. Example: strength 3.5 gives 3500.
        saveFilter.setValues(bitmap, rippleMat, startIndex, endIndex, motionFilter, (long) (request.strength * 1000), request.startIndex, filter, players);
        // An android.resource URI pointing at a raw resource in the app package; it is used as the
        // sole input when no overlay exists.
        String mainVideo = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + BaseApplication.getInstance().getPackageName() + "/" + R.raw.img_pant_one;
        ArrayList<String> overlayFiles = new ArrayList<>();
        if (filter.isOverlayAdded()) {
            for (GPUImageOverlayFilter.VideoLayer layer : filter.getOverlayLayer()) {
                overlayFiles.add(layer.mVideoPath);
                // Each overlay's internal player is released; a failure is only printed, so the
                // remaining paths are still collected.
                try {
                    layer.mVideoPlayerInternal.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            overlayFiles.add(mainVideo);
        }
        final File saveFile = Utils.getTempVideoFile(false);
        // The render size and bitrate both come from request.startTime and request.endTime, which
        // are passed as width and height.
        new SaveVideoConfig(overlayFiles, saveFile.getAbsolutePath()).filter(saveFilter)
                .videoBitrate(calculateVideoBitrate(startIndex, endIndex))
                .requestDuration((long) (request.strength * 1000))
                .size(startIndex, endIndex)
                .listener(new SaveVideoConfig.Listener() {
                    @Override
                    public void onCanceled() {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                        reset();
                    }

                    // Runs after rendering. It spins until trimPending is false, then appends the
                    // video using request.endIndex and adds audio. If no listener is set, the
                    // result is not reported.
                    @Override
                    public void onCompleted(String path) {
                        // Wait for the audio extraction to finish
                        while (trimPending) {

                        }
                        String appndVideo = VideoUtils.appendVideo(path, request.endIndex);
                        String outputFile;
                        if (audioItem != null) {
                            Uri audioUri = Uri.parse(audioItem.getFilePath());
                            outputFile = VideoUtils.addAudio(new File(appndVideo), audioUri, false);
                        } else {
                            if (request.targetUri != null) {
                                outputFile = VideoUtils.addAudio(new File(appndVideo), request.targetUri, false);
                            } else if (request.sourceUri != null) {
                                outputFile = VideoUtils.addAudio(new File(appndVideo), request.sourceUri, false);
                            } else {
                                outputFile = appndVideo;
                            }
                        }
                        if (listener != null) {
                            // Falls back from the muxed file to the appended file to the raw
                            // render. onFailed is reported only if none of them exists on disk.
                            File f = new File(outputFile);
                            if (f.exists()) {
                                listener.onCompleted(outputFile);
                            } else {
                                File file = new File(appndVideo);
                                if (file.exists()) {
                                    listener.onCompleted(appndVideo);
                                } else {
                                    File file1 = new File(path);
                                    if (file1.exists()) {
                                        listener.onCompleted(path);
                                    } else {
                                        listener.onFailed(new Exception());
                                    }
                                }

                            }
                        }
                        reset();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (listener != null) {
                            listener.onFailed(e);
                        }
                        reset();
                    }

                    @Override
                    public void onProgress(double progress) {
                        if (listener != null) {
                            listener.onProgress((float) progress);
                        }
                    }
                }).start();
    }

    /**
     * Starts the asynchronous audio work first and then rendering; it returns true in every case,
     * and results arrive only through the listener.
     */
    public boolean export() {
        trimAudioTrack();
        saveVideo();
        return true;
    }

    public void setListener(SaveVideoConfig.Listener listener) {
        this.listener = listener;
    }

    /**
     * A fixed 1,000,000 bps when request.enabled is true; otherwise 7.5 bits per pixel. Example:
     * 720x1280 gives 921600*7.5 = 6,912,000 bps.
     */
    private int calculateVideoBitrate(int width, int height) {
        if (request.enabled) {
            return 1000000;
        }
        return (int) (7.5 * width * height);
    }
}
