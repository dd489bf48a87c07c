package com.brinoto.view;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import com.android.volley.Response;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.application.GLApplication;
import com.brinoto.enums.TouchMode;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.BrinotoMediaPlayer;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.Utils;
import com.brinoto.view.apng.APngPlayer;
import com.brinoto.view.customviews.LockedSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import org.opencv.core.MatOfPoint2f;

class RippleOverlayView extends RelativeLayout implements Response.Listener<Object>,
        Response.ErrorListener,
        View.OnTouchListener,
        VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView,
        Interfaces.OnFilterClickListener,
        LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnProgressUpdateListener {

    BaseActivity mContext;

    protected VideoGPUImageView mGPUImageView;

    protected int mViewHeight;
    protected int mViewWidth;

    private OpenCVMotionFilter mMotionFilter;

    protected TouchMode mTouchMode = TouchMode.IGNORE;
    private ArrayList<MotionPoints> mMotionPoints;
    private MotionPoints motionPointGeometry;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private static float THRESHOLD_DISTANCE_TO_REMOVE;
    private Task task;
    private int mSelectedUiButton = -1;
    private ScaleUtils mScaleUtils;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mZoomCentreX = 0.0f;
    private float mZoomCentreY = 0.0f;
    private float mCurrentScale = 1.0f;
    private float mXScaleFactor = 1.0f;
    private float mYScaleFactor = 1.0f;

    private boolean mIsSaved = true;
    private GPUMotionFilter gpuMotionFilter;

    private File mOutputFile;
    private int length;


    private TextureMovieEncoder mVideoEncoder;
    GPUVideoLayerGroupFilter videoLayerGroupFilter;

    private void addPNGLayer(Post.APNG apng) {
        String path = apng.apngPath;
        String thumbPath = apng.thumbPath;
        if (TextUtils.isEmpty(path))
            return;

        GPUImageOverlayFilter.VideoLayer videoLayer = new GPUImageOverlayFilter.VideoLayer();
        videoLayer.mVideoPath = path;
        videoLayer.setDisplayName(apng.displayName);
        videoLayer.mSelectedIndex = apng.selectedIndex;
        videoLayer.mSelectedGroupIndex = apng.selectedGroupIndex;
        videoLayer.scale = apng.scale;
        videoLayer.mStrength = apng.strength;
        videoLayer.mThumbPath = thumbPath;

        videoLayerGroupFilter.addAPngLayer(videoLayer, new GPUImageOverlayFilter.LayerGeneratedListener() {
            @Override
            public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer layer) {
                // The player is built and the layer updated on the main thread, then the view is
                // re-rendered for each decoded frame.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            APngPlayer aPngPlayer = new APngPlayer(mContext, layer.mVideoPath, new Interfaces.OnApngBitmapCallbackListener() {
                                @Override
                                public void onBitmapLoaded(UUID identifier, Bitmap bitmap) {
                                    videoLayerGroupFilter.updateApngFrame(identifier, bitmap, false);
                                    mGPUImageView.requestRender();
                                }
                            });
                            aPngPlayer.setFPS(layer.fps);
                            layer.textureView.setTransparency(apng.transparency);
                            // apngPtArray is read as "x,y|x,y|...", and each pair becomes corner i
                            // of the texture view in that order.
                            String[] pt = apng.apngPtArray.split("\\|");
                            for (int i = 0; i < pt.length; i++) {
                                String p[] = pt[i].split(",");
                                layer.textureView.setPt(new org.opencv.core.Point(Double.parseDouble(p[0]), Double.parseDouble(p[1])), i);
                            }
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(GLApplication.getInstance(), Uri.parse(layer.mVideoPath));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // METADATA_KEY_DURATION is in milliseconds, so multiplying by 1000
                                // stores microseconds in videoDuration, whatever the local name
                                // says.
                                long timeInMilliseconds = Long.parseLong(time) * 1000;
                                layer.videoDuration = timeInMilliseconds;
                                retriever.release();
                            } catch (Exception ex) {
                                retriever.release();
                            }
                            aPngPlayer.setIdentifier(layer.uuid);
                            layer.mVideoPlayerInternal = aPngPlayer;
                            layer.mApngPath = aPngPlayer.getFileAbsolutePath();
                            updateLayer();
                            showHideSeekBar();
                        } catch (Throwable throwable) {
                            // Rethrows the original throwable unchanged, checked or not; the
                            // method never returns normally.
                            throw sneakyRethrow(throwable);
                        }
                    }

                    // Rethrows any throwable, checked ones included, without declaring it
                    private <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        });
    }


    private static String appendHighResParameter(String url) {
        if (PurchaseManager.getInstance().isPremium()) {
            // Uses "&", so the url must already carry a query string.
            return url + "&res=hr";
        }
        return url;
    }

    /**
     * Looping is off, so playback is restarted here for as long as the view is animating.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isAnimating())
                mp.start();
        }
    };

    private void appendPoint(org.opencv.core.Point start, org.opencv.core.Point end) {
        if (start == null || end == null)
            return;


        // Refuses new points once the dynamic mesh exceeds 600 triangles.
        if (mMotionFilter.getDynamicTraingleCount() > 600) {
            showOkayAlert(R.string.error_message_max_triangles);
            return;
        }
        // Centre of the displayed bitmap in view coordinates after pan; startX and startY are its
        // top-left. For example, with mBitmapWidth 1000, mCurrentScale 2, mXScaleFactor 4 and x
        // 540, the half-width is 250, so the bitmap spans 290 to 790.
        float x = mZoomCentreX + (mViewWidth / 2f) * mScaleUtils.getAccumulatedX();
        float y = mZoomCentreY - (mViewHeight / 2f) * mScaleUtils.getAccumulatedY();
        float startX = x - ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor));
        float startY = y - ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor));

        // Both ends of the drag must lie inside the on-screen bitmap rectangle; otherwise the
        // stroke is dropped silently.
        if (start.x < startX || start.y < startY || start.x > x + ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor))
                || start.y > y + ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor))
                || end.x < startX || end.y < startY
                || end.x > x + ((mBitmapWidth / 2f) * (mCurrentScale / mXScaleFactor))
                || end.y > y + ((mBitmapHeight / 2f) * (mCurrentScale / mYScaleFactor))) {
            return;
        }

        // Display-space copies of the end points, with pan and zoom removed, kept on the
        // MotionPoint next to the bitmap-space ones.
        double startX1 = mViewWidth - (mZoomCentreX - (start.x - (mViewWidth / 2.f) * mScaleUtils.getAccumulatedX())) / mCurrentScale - mZoomCentreX;
        double startY1 = mViewHeight - (mZoomCentreY - (start.y + (mViewHeight / 2.f) * mScaleUtils.getAccumulatedY())) / mCurrentScale - mZoomCentreY;
        double endX1 = mViewWidth - (mZoomCentreX - (end.x - (mViewWidth / 2.f) * mScaleUtils.getAccumulatedX())) / mCurrentScale - mZoomCentreX;
        double endY1 = mViewHeight - (mZoomCentreY - (end.y + (mViewHeight / 2.f) * mScaleUtils.getAccumulatedY())) / mCurrentScale - mZoomCentreY;
        org.opencv.core.Point startTemp = new org.opencv.core.Point(startX1, startY1);
        org.opencv.core.Point endTemp = new org.opencv.core.Point(endX1, endY1);
        MotionPoints.MotionPoint motionPoint = new MotionPoints.MotionPoint(startTemp, endTemp);

        //Calculating actual bitmap points
        float actualX = (float) start.x - startX;
        float actualY = (float) start.y - startY;
        float actualEndX = (float) end.x - startX;
        float actualEndY = (float) end.y - startY;
        actualX = actualX / mCurrentScale * mXScaleFactor;
        actualY = actualY / mCurrentScale * mYScaleFactor;
        actualEndX = actualEndX / mCurrentScale * mXScaleFactor;
        actualEndY = actualEndY / mCurrentScale * mYScaleFactor;

        org.opencv.core.Point actualStartPoint = new org.opencv.core.Point(actualX, actualY);
        org.opencv.core.Point actualEndPoint = new org.opencv.core.Point(actualEndX, actualEndY);

        motionPoint.setActualStartPoint(actualStartPoint);
        motionPoint.setActualEndPoint(actualEndPoint);
        double distance = distance(actualStartPoint.x, actualEndPoint.x, actualStartPoint.y, actualEndPoint.y);

        //Adding point
        switch (mTouchMode) {


            case TOUCH_HAIR:
            case TOUCH_POINTS:
                // Drags shorter than the threshold are ignored for motion points; stab points skip
                // this check.
                if (isThreshold(distance))
                    return;

                MotionPoints points = new MotionPoints(motionPoint);
                mMotionPoints.add(points);

                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));
                // Points from one gesture gather in a single Task, created on first use.
                if (task == null) {
                    task = new Task();
                }
                task.motionPoints.add(points);
                mIsSaved = false;
                break;

            case TOUCH_STABLE:
            case TOUCH_STAB:

                MotionPoints stabPoints = new MotionPoints(motionPoint);
                stabPoints.setStabPoint(true);
                mMotionPoints.add(stabPoints);
                // Only the end point becomes a static anchor.
                mMotionFilter.addStaticPoint(new MatOfPoint2f(actualEndPoint));

                if (task == null) {
                    task = new Task();
                }
                task.motionPoints.add(stabPoints);
                mIsSaved = false;
                break;
            case TOUCH_GEOMETRICAL:
                if (isThreshold(distance))
                    return;

                if (motionPointGeometry == null) {
                    motionPointGeometry = new MotionPoints(motionPoint);
                    motionPointGeometry.setGeometry(true);
                } else {
                    motionPointGeometry.addMotionPoint(motionPoint);
                }
                // All geometrical strokes extend one shared MotionPoints, which is added to the
                // list only once.
                if (!mMotionPoints.contains(motionPointGeometry))
                    mMotionPoints.add(motionPointGeometry);

                Task geometricalTask = new Task();
                geometricalTask.motionPoints.add(motionPointGeometry);
                geometricalTask.motionPoint = motionPoint;
                // Each geometrical stroke is its own undo step, newest at index 0, and any redo
                // history is discarded.
                taskArrayList.add(0, geometricalTask);

                if (redoTaskArrayList != null)
                    redoTaskArrayList.clear();
                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));
                mIsSaved = false;

                break;
            default:
                // Other modes add nothing but still mark the work as unsaved.
                mIsSaved = false;
                break;
        }
    }

    private double distance(org.opencv.core.Point p1, org.opencv.core.Point p2) {
        double x = p1.x - p2.x;
        double y = p1.y - p2.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Dot product of the vector from s1 to e1 with the vector from e1 to p2; it is positive when
     * p2 lies past e1 along the segment's direction.
     */
    private double dot(org.opencv.core.Point s1, org.opencv.core.Point e1, org.opencv.core.Point p2) {
        double x1 = e1.x - s1.x;
        double y1 = e1.y - s1.y;
        double x2 = p2.x - e1.x;
        double y2 = p2.y - e1.y;
        return x1 * x2 + y1 * y2;
    }

    /**
     * Z component of (e1 - s1) x (p2 - s1); the sign gives the side of the line p2 is on, and the
     * magnitude divided by the segment length gives its distance from the line.
     */
    private double cross(org.opencv.core.Point s1, org.opencv.core.Point e1, org.opencv.core.Point p2) {
        double x1 = e1.x - s1.x;
        double y1 = e1.y - s1.y;
        double x2 = p2.x - s1.x;
        double y2 = p2.y - s1.y;
        return x1 * y2 - y1 * x2;
    }

    private boolean checkAndEnableMaskMode() {
        // Mask mode is on only while not animating and with button 0 selected or touches ignored;
        // the filter's animation flag is cleared either way.
        boolean result = (!isAnimating() && (mSelectedUiButton == 0 || mTouchMode == TouchMode.IGNORE));
        gpuMotionFilter.setIsMask(result);
        gpuMotionFilter.setIsAnimating(false);
        mGPUImageView.requestRender();
        return result;
    }

    /**
     * Walks backwards so that removing index i does not shift entries not yet visited. The whole
     * group goes if any of its points is within the threshold, measured in screen pixels (distance
     * times mCurrentScale). task must be non-null here.
     */
    private void checkAndRemoveMotionPoints(float x, float y) {
        for (int i = mMotionPoints.size() - 1; i >= 0; i--) {

            MotionPoints points = mMotionPoints.get(i);
            boolean found = false;
            for (MotionPoints.MotionPoint point : points.getArrayList()) {


                if (distance(x, point.getStartPoint().x, y, point.getStartPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    found = true;
                } else {
                    if (distance(x, point.getEndPoint().x, y, point.getEndPoint().y) * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                        found = true;
                    }
                }

                if (found) {
                    mMotionPoints.remove(i);
                    task.motionPoints.add(points);
                    org.opencv.core.Point startPoint = new org.opencv.core.Point((float) points.getActualStartPoint().x, (float) points.getActualStartPoint().y);
                    MatOfPoint2f startPoints = new MatOfPoint2f(startPoint);
                    // The start point is removed from both the dynamic and static sets, because
                    // the group's kind is not checked.
                    mMotionFilter.removeDynamicPoint(startPoints);
                    mMotionFilter.removeStaticPoint(startPoints);
                    startPoints.release();
                    // Leaves only the inner loop; the scan goes on with the next group.
                    break;
                }
            }

        }

        invalidateView();
    }

    /**
     * Texture corners are stored normalised to 0..1 and scaled to bitmap pixels. At least four are
     * needed. The hit test uses their bounding box, not the exact quad, and selects the layer as a
     * side effect.
     */
    private boolean checkAndSelectLayer(float touchX, float touchY, GPUImageOverlayFilter.VideoLayer videoLayer) {
        ArrayList<org.opencv.core.Point> pointArrayList = videoLayer.textureView.getPtArray();
        double point1x = pointArrayList.get(0).x * mBitmapWidth;
        double point1y = pointArrayList.get(0).y * mBitmapHeight;
        double point2x = pointArrayList.get(1).x * mBitmapWidth;
        double point2y = pointArrayList.get(1).y * mBitmapHeight;
        double point3x = pointArrayList.get(2).x * mBitmapWidth;
        double point3y = pointArrayList.get(2).y * mBitmapHeight;
        double point4x = pointArrayList.get(3).x * mBitmapWidth;
        double point4y = pointArrayList.get(3).y * mBitmapHeight;
        double rightX = Math.max(Math.max(point1x, point2x), Math.max(point3x, point4x));
        double leftX = Math.min(Math.min(point1x, point2x), Math.min(point3x, point4x));
        if (touchX >= leftX && touchX <= rightX) {
            // topY holds the larger y and bottomY the smaller.
            double topY = Math.max(Math.max(point1y, point2y), Math.max(point3y, point4y));
            double bottomY = Math.min(Math.min(point1y, point2y), Math.min(point3y, point4y));
            if (touchY >= bottomY && touchY <= topY) {
                setmCurrentLayer(videoLayer);
                return true;
            }
        }
        return false;
    }

    private void checkState() {
        if (mScaleUtils == null)
            return;
        // A pan beyond twice the current scale in either direction resets zoom and translation.
        if (mScaleUtils.getAccumulatedX() > 2.0f * mCurrentScale) {
            mCurrentScale = 1.0f;
            mScaleUtils.reset();
            mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
            mGPUImageView.requestRender();
        } else if (mScaleUtils.getAccumulatedX() < -2.0f * mCurrentScale) {
            mCurrentScale = 1.0f;
            mScaleUtils.reset();
            mGPUImageView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
            mGPUImageView.requestRender();
        }
    }

    private void configureVideoRecorder() {
        mOutputFile = Utils.getTempVideoFile(false);
        mVideoEncoder = new TextureMovieEncoder();
    }


    /**
     * One undo record: the groups it touched and, for geometrical strokes, the single point added.
     */
    static class Task {
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        private boolean isUpdate;
        private boolean isErase;
        private MotionPoints.MotionPoint motionPoint;

        public Task() {
        }
    }

    /**
     * True for every mode except effects, overlay, APNG and stickers.
     */
    private boolean disableTouch() {
        return mTouchMode != TouchMode.EFFECTS && mTouchMode != TouchMode.OVERLAY && mTouchMode != TouchMode.TOUCH_APNG && mTouchMode != TouchMode.TOUCH_STICKERS;
    }

    /**
     * @param reSeekAndPlay if true, the prepared player is seeked to its start instead of calling pauseAndPlay(false)
     */
    private void createPlayer(final GPUImageOverlayFilter.VideoLayer layer, final boolean reSeekAndPlay) {
        try {
            // Cleared first so the layer reads as unprepared until the new player is ready.
            layer.isPrepared = false;
            final BrinotoMediaPlayer mediaPlayer = new BrinotoMediaPlayer();
            mediaPlayer.setSurface(new Surface(layer.mSurfaceTexture));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mContext, Uri.parse(layer.mVideoPath), null);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(this.onCompletionListener);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mGPUImageView.enableVideoBlend(true);
                    if (!reSeekAndPlay) {
                        pauseAndPlay(false);
                    } else {
                        // A fresh player seeks 100 ms in instead of resuming the shared pause/play
                        // state.
                        mediaPlayer.seekTo(100);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error.
                    return false;
                }
            });
            // Assigned before prepareAsync; if setup throws earlier, the layer keeps its previous
            // player.
            layer.mVideoPlayerInternal = mediaPlayer;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
