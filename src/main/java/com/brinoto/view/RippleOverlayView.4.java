package com.brinoto.view;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brinoto.activities.BaseActivity;
import com.brinoto.enums.TouchMode;
import com.brinoto.features.BaseFilter;
import com.brinoto.feed.FeedManager;
import com.brinoto.feed.FeedParams;
import com.brinoto.fragments.EditFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Base;
import com.brinoto.models.MotionPoints;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.gpufilterextensions.CustomGPUImageContrastFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageLevelsFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageToneCurveFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageWhiteBalanceFilter;
import com.brinoto.opengl.photofilters.BnwFilter;
import com.brinoto.opengl.photofilters.DailyBleachFilter;
import com.brinoto.opengl.photofilters.DailyClarityFilter;
import com.brinoto.opengl.photofilters.DailyColdFilter;
import com.brinoto.opengl.photofilters.DailyKelvinFilter;
import com.brinoto.opengl.photofilters.DailyLomoFilter;
import com.brinoto.opengl.photofilters.DailyMemoryFilter;
import com.brinoto.opengl.photofilters.DailyMorningFilter;
import com.brinoto.opengl.photofilters.DailyPostcardFilter;
import com.brinoto.opengl.photofilters.GPUImageCustomOverlayBlendFilter;
import com.brinoto.opengl.photofilters.GPUImageFilterGroup;
import com.brinoto.opengl.photofilters.GPUImageHighlightShadowFilter;
import com.brinoto.opengl.photofilters.GPUImageSaturationFilter;
import com.brinoto.opengl.util.ScaleUtils;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.TextureMovieEncoder;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.util.ExtendedScaleGestureDetector;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.LockedSeekBar;
import com.brinoto.view.sliderbox.DismissableSliderView;
import java.util.ArrayList;

class RippleOverlayView extends RelativeLayout implements
        Response.Listener<Object>, Response.ErrorListener,
        View.OnTouchListener,
        VideoGPUImageRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener,
        HorizOverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnProgressUpdateListener {


    private ScaleUtils mScaleUtils;


    private TouchMode mSelectedRippleType = TouchMode.CONTINUOUS;
    BaseActivity mContext;


    GPUVideoLayerGroupFilter videoLayerGroupFilter;
    private OpenCVMotionFilter mMotionFilter;
    private Paint mMotionCircleFillPaint;

    private Paint mStabilizeCircleFillPaint;
    int mActualFrameCount;

    private int mCircleRadius = 0;

    private boolean isDragInProgress = false;

    private float mCurrentX = 0;
    private float mCurrentY = 0;


    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;

    private float mCurrentScale = 1;

    private boolean mIsSaved = true;



    private DismissableSliderView rippleTypeSliderView = null;

    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private EditFragment mFragment;
    private int pointIndex = -1;
    private boolean animate;


    protected int mViewWidth;
    protected int mViewHeight;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private android.graphics.Point mSelectedPoint;

    private int mBitmapWidth;
    private int mBitmapHeight;
    private Bitmap mNoFilterBitmap;
    private View disableOverlayView;
    private GPUImageOverlayFilter.VideoLayer mCurrentLayer;
    /**
     * One undoable edit. Erase strokes set isErase and gather every MotionPoints entry they remove
     * into motionPoints.
     */
    static class Task
    {


        private boolean isErase;
        private boolean isUpdate;

        private MotionPoints.MotionPoint motionPoint;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();

        public Task() {}
    }
    private Task task;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;


    private void fetchAnimatedStickers() {
        Log.e("TextLog","API Requested");
        RippleOverlayView.getProductsWithDetails(6, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Log.e("TextLog",""+o);
                    Gson gson=new Gson();
                    // The feed is requested as String.class, so the response is the raw JSON text.
                    Base base=gson.fromJson((String) o, Base.class);

                    // Only status code 2000 replaces the cached JSON and its fetch time. Any other
                    // status, malformed JSON or a network error leaves the previous cache as it
                    // was.
                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_ANIMATED_STICKERS", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_ANIM_STICKER_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TextLog",""+volleyError.getLocalizedMessage());
            }
        },false);
    }
    private void fetchApng() {
        RippleOverlayView.getProductsWithDetails(5, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_APNG", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_APNG_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    private void fetchAudios() {
        RippleOverlayView.getProductsWithDetails(3, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    private void fetchOverlay() {
        RippleOverlayView.getProductsWithDetails(4, 0, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    Gson gson=new Gson();
                    Base base=gson.fromJson((String) o, Base.class);

                    if(base!=null && base.getStatusCode()==2000)
                    {
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_OVERLAY", (String) o);
                        DeviceResourceManager.writeToPreferences(mContext,
                                "PREFF_OVERLAY_LAST_FETCHED",
                                System.currentTimeMillis());
                    }
                }catch (JsonSyntaxException e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },false);
    }

    /**
     * Bit rate is 7.5 bits per pixel of one frame, e.g. 1280 x 720 gives 6,912,000. The double is
     * cast to int, so very large sizes clamp at Integer.MAX_VALUE rather than wrapping.
     */
    private int getBitrate(int width, int height) {
        return (int) (width * 7.5 * height);
    }

    private boolean handleRemovePoints(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Keeps only the low byte, the same value getActionMasked returns, so pointer-indexed
        // actions match the plain cases.
        int action = event.getAction() & 0xff;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new task starts on every ACTION_DOWN. ACTION_MOVE and ACTION_UP rely on it
                // existing.
                task = new Task();
                task.isErase = true;
                break;
            case MotionEvent.ACTION_UP:
                // An erase stroke that removed nothing is not recorded, so undo never steps over
                // an empty task. Newest tasks go to index 0.
                if(task.motionPoints.size() >0)
                {
                    taskArrayList.add(0, task);
                }
                // Any new stroke clears the redo history, even one that removed no points.
                redoTaskArrayList.clear();
                mMotionFilter.applyPlayDelauney(0);

                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());

                break;
            case MotionEvent.ACTION_MOVE:
                // map the touch position back from the zoomed view to image coordinates
                checkAndRemoveMotionPoints(
                        mViewWidth - (mZoomCentreX - (x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX,
                        mViewHeight - (mZoomCentreY - (y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY);

                break;
        }

        return true;
    }


    /**
     * Stabilise points and motion points are drawn with different fill paints.
     */
    private Paint getCirclePaint(MotionPoints selected) {

        return selected.isStabPoint() ? mStabilizeCircleFillPaint : mMotionCircleFillPaint;
    }


    /**
     * Radius in unzoomed units. For example, 40 at scale 2 gives 20.
     */
    private float getCircleRadius() {
        return mCircleRadius / mCurrentScale;
    }


    /**
     * The group and its motion filter are created once. The bitmap size is read only at that
     * moment, so later changes to mBitmapWidth or mBitmapHeight do not reach an existing group.
     */
    private GPUVideoLayerGroupFilter getFilter() {
        if (videoLayerGroupFilter == null) {
            videoLayerGroupFilter = new GPUVideoLayerGroupFilter();

            videoLayerGroupFilter.setBitmapHeight(mBitmapHeight);
            videoLayerGroupFilter.setBitmapWidth(mBitmapWidth);

            gpuMotionFilter = new GPUMotionFilter();
        }

        // Re-attaches the same GPUMotionFilter instance on every call.
        videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);

        return videoLayerGroupFilter;

    }


    private GPUMotionFilter gpuMotionFilter;


    private int getFrameCount() {
        return mActualFrameCount;
    }

    /**
     * Maps an image point to view coordinates under the current zoom and pan. The ACTION_MOVE
     * branch of handleRemovePoints applies the exact inverse, so a change to either formula must
     * be mirrored in the other. X adds the accumulated pan term and Y subtracts it.
     */
    private org.opencv.core.Point getPointOnScreen(org.opencv.core.Point point) {
        org.opencv.core.Point pointOnScreen = new org.opencv.core.Point();
        pointOnScreen.x = (point.x - mViewWidth + mZoomCentreX) * mCurrentScale + mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth))/2;
        pointOnScreen.y = (point.y - mViewHeight + mZoomCentreY) * mCurrentScale + mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight))/2;

        return pointOnScreen;
    }

    /**
     * Converts the selected mode to the integer code 0, 1 or 2. Any other TouchMode value yields
     * 0, the same as CONTINUOUS.
     */
    private int getRippleType() {
        int type = 0;
        switch (mSelectedRippleType) {
            case CONTINUOUS:
                type = 0;
                break;
            case BOUNCE:
                type = 1;
                break;
            case REVERSE:
                type = 2;
        }

        return type;
    }



    private GPUImageFilter getFilterForType(BaseFilter.FilterType filterType, boolean resetStat) {

        Bitmap b = mNoFilterBitmap;
        // With resetStat the filters get a thumbnail 60 dp wide with the source aspect ratio, and
        // each side is rounded down to even. For example, at 3x density a 4:3 image gives 180 x
        // 135, then 180 x 134. The ratio must leave at least 2 px of height, since
        // createScaledBitmap rejects a zero size.
        if (resetStat) {
            float ratio = (float) mNoFilterBitmap.getWidth() / mNoFilterBitmap.getHeight();

            int dim = Utils.dpToPx(mContext, 60);

            int width = dim;
            int height = (int) (width / ratio);

            width = width % 2 == 0 ? width : width - 1;
            height = height % 2 == 0 ? height : height - 1;

            b = Bitmap.createScaledBitmap(mNoFilterBitmap, width, height, true);

        }

        GPUImageFilter filter = null;

        switch (filterType) {


            case FILTER_NONE:
                filter = new GPUImageFilter();

                break;

            //group filter below
            case FILTER_VIVID:
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.enableRescale();

                CustomGPUImageContrastFilter gpuImageContrastFilter = new CustomGPUImageContrastFilter();
                gpuImageContrastFilter.setContrast(1.2f);


                GPUImageSaturationFilter gpuImageSaturationFilter = new GPUImageSaturationFilter();
                gpuImageSaturationFilter.setSaturation(1.15f);

                GPUImageLevelsFilter gpuImageLevelsFilter = new GPUImageLevelsFilter();
                gpuImageLevelsFilter.setMin(0f, 1.1f, 1f);

                // Contrast runs before saturation inside the group.
                group.addFilter(gpuImageContrastFilter);
                group.addFilter(gpuImageSaturationFilter);

                filter = group;

                break;
            case FILTER_VINCI:
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();

                toneCurveFilter.setBlueControlPoints(new PointF[]{
                        new PointF(0f, 0.15f),
                        new PointF(1f, 0.85f)
                });

                toneCurveFilter.setRedControlPoints(new PointF[]{
                        new PointF(0f, 0f),
                        new PointF(0.2f, 0.1f),
                        new PointF(0.65f, 0.75f),

                        new PointF(1f, 1f)
                });

                toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0f, 0f),
                        new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.7f),
                        new PointF(1f, 1f)
                });

                filter = toneCurveFilter;

                break;

            case FILTER_NOSTALGIA:
                group = new DailyMemoryFilter(b);
                group.enableRescale();
                filter = group;
                break;
            case FILTER_GRUNGE:
                //Grunge filter
                GPUImageCustomOverlayBlendFilter blendFilter = new GPUImageCustomOverlayBlendFilter();
                blendFilter.setOpacity(0.75f);
                blendFilter.setBitmap(b);
                filter = blendFilter;
                break;

            case FILTER_LOMO:
                filter = new DailyLomoFilter();

                break;
            case FILTER_CLASSIC:
                group = new BnwFilter(BnwFilter.Mode.MARS);
                group.enableRescale();
                filter = group;
                break;
            case FILTER_NOIR:
                filter = new BnwFilter(BnwFilter.Mode.NOIR);
                break;
            case FILTER_MORNING:
                filter = new DailyMorningFilter(b);
                break;
            case FILTER_MEMORY:
                filter = new DailyMemoryFilter(b);
                break;
            case FILTER_POSTCARD:
                filter = new DailyPostcardFilter(b);
                break;
            case FILTER_MARS:
                filter = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
                break;
            case FILTER_COLD:
                filter = new DailyColdFilter(b);
                break;
            case FILTER_BLEACH:
                filter = new DailyBleachFilter();
                break;
            case FILTER_CLARITY:
                filter = new DailyClarityFilter(b);
                break;
            case FILTER_BNW_NORMAL:
                filter = new BnwFilter(BnwFilter.Mode.NORMAL);
                break;
            case FILTER_BNW_DRAMA:
                filter = new BnwFilter(BnwFilter.Mode.DRAMA);
                break;

            case FILTER_DARK: {
                group = new GPUImageFilterGroup();
                group.enableRescale();

                GPUImageLevelsFilter lF = new GPUImageLevelsFilter();
                lF.setMin(0, 0.8f, 1);

                GPUImageHighlightShadowFilter hsF = new GPUImageHighlightShadowFilter();
                hsF.setHighlights(0.75f);

                group.addFilter(lF);
                group.addFilter(hsF);

                filter = group;
            }
            break;

            case FILTER_SUNLIT: {
                group = new GPUImageFilterGroup();
                group.enableRescale();

                GPUImageWhiteBalanceFilter wbF = new GPUImageWhiteBalanceFilter();
                wbF.setTemperature(6400);

                GPUImageLevelsFilter lF = new GPUImageLevelsFilter();
                lF.setMin(0, 1.2f, 1);

                group.addFilter(wbF);
                group.addFilter(lF);

                filter = group;
            }
            break;

            case FILTER_NATURE: {
                GPUImageLevelsFilter slF = new GPUImageLevelsFilter();
                slF.setRedMin(0, 0.85f, 1);
                slF.setGreenMin(0, 1.15f, 1);
                filter = slF;

            }
            break;

            // Unlisted types fall back to the pass-through filter.
            default:
                filter = new GPUImageFilter();
                break;
        }


        return filter;
    }


    /**
     * The category number is substituted into the feed URL. The callers shown use 3 for audio, 4
     * for overlays, 5 for APNG and 6 for animated stickers. Response caching is disabled, and
     * forceRefresh is passed to the feed job.
     */
    public static void getProductsWithDetails(int category, int shortBy, Response.Listener<Object> listener, Response.ErrorListener errorListener, boolean forceRefresh) {
        String url = "https://data.app.example/api/livephoto_type_<categoryId>.json";
        url = url.replace("<categoryId>", String.valueOf(category));
        FeedParams params = new FeedParams(url, String.class, listener, errorListener);
        params.setShouldCache(false);
        params.isToBeRefreshed(forceRefresh);

        FeedManager.getInstance().queueJob(params);
    }


    private void handleAnimationUI(boolean shouldRemovePointsFromHistory) {

        // The overlay and the disabled slider buttons appear only while animating and
        // disableTouch() holds. Otherwise both are restored.
        if(animate)
        {
            if(disableTouch())
            {
                disableOverlayView.setVisibility(VISIBLE);
                // Setting a click listener makes the overlay clickable. The empty handler then
                // swallows taps, so controls beneath it cannot be used during playback.
                disableOverlayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                if(rippleTypeSliderView!=null)
                    rippleTypeSliderView.disableButtons(true);

            }else{

                disableOverlayView.setVisibility(GONE);

                if(rippleTypeSliderView!=null)
                    rippleTypeSliderView.disableButtons(false);
            }
        }else{

            disableOverlayView.setVisibility(GONE);

            if(rippleTypeSliderView!=null)
                rippleTypeSliderView.disableButtons(false);
        }


        mFragment.setPlayPauseUI(animate);

        // Buttons are shown only while not animating.
        showHideButtons(!animate);

        checkAndEnableMaskMode();
    }



    private boolean handleGeometry(View v, MotionEvent event) {

        int pointerX = (int) (event.getX());
        int pointerY = (int) (event.getY());

        // Records the touch as whole pixels. Every event is also passed to the scale detector so
        // that pinch zoom keeps tracking.
        mSelectedPoint = new android.graphics.Point(pointerX, pointerY);

        mCurrentX = pointerX;
        mCurrentY = pointerY;

        mScaleGestureDetector.onTouchEvent(event);

        return true;

    }

    private boolean handleOverlayTransformMode(View v, MotionEvent event) {
        int action = event.getAction();

        // Since getAction() contains getActionMasked() in its low bits, this AND yields the masked
        // action.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragInProgress = true;

                mCurrentX = event.getX();
                mCurrentY = event.getY();

                // Save the ID of this pointer.
                mActivePointerId = event.getPointerId(0);

                // Layer hit-testing happens only when the first finger goes down.
                selectLayer(mCurrentX, mCurrentY, false );

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger ends the drag. Move and up events are then ignored until the
                // next ACTION_DOWN starts a new one.
                isDragInProgress = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!isDragInProgress) {
                    return true;
                }
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (!isDragInProgress) {
                    return true;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isDragInProgress) {
                    return true;
                }

                // Find the index of the active pointer and fetch its position.
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);

                    // Calculate distance moved.
                    float dx = (x - mCurrentX) / mCurrentScale;
                    float dy = (y - mCurrentY) / mCurrentScale;

                   if(isLayerSelected()) {
                       mCurrentLayer.textureView.setTranslation(dx / mViewWidth, dy / mViewHeight, pointIndex);
                   }


                    // Marks the project unsaved and refreshes the group filter even when no layer
                    // is selected.
                    mIsSaved = false;
                    videoLayerGroupFilter.updateLayer();

                    // Remember this touch position for the next move event.
                    mCurrentX = x;
                    mCurrentY = y;

                    render();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }

        return true;
    }

}
