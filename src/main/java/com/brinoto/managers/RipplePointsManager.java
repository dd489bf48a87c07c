/*
 * Converts user-placed ripple points into a string-based Post.Metadata and back into a playable
 * OpenCVMotionFilter, and gathers editor layer state for saving drafts. getMetaData writes each
 * point as "x,y" divided by a scale factor, joined by "|" with "~" between geometry paths;
 * getMotionFilterFor parses the same strings and divides them again by its own divisor. The
 * getRippleInstanceFor overloads first shrink the image and mask to a pixel budget, then build the
 * filter with a divisor tied to that shrink, so stored coordinates line up with the smaller image.
 * saveToDB adds overlay and APNG/Lottie layer details and passes everything to BrinotoHelper.
 */
package com.brinoto.managers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brinoto.dbhelper.BrinotoHelper;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.GPUImageOverlayFilter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Shared through getInstance(); it keeps no other state, so each method works only from its
 * arguments.
 */
public class RipplePointsManager {
    private static RipplePointsManager _instance;

    /**
     * Result of getRippleInstanceFor: the image sized for playback, the motion filter built from
     * that image and a single-channel mask; the fields are only assigned by the enclosing manager.
     */
    public class RippleInstance {
        private Bitmap bitmap;
        private OpenCVMotionFilter openCVMotionFilter;
        private Mat maskMat;
        /**
         * Pixel budget the image was scaled to; left at 0 when no scaling was needed.
         */
        private int maxResolution;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public OpenCVMotionFilter getOpenCVMotionFilter() {

            return openCVMotionFilter;
        }

        public Mat getMaskMat() {

            return maskMat;
        }

        public int getMaxResolution() {
            return maxResolution;
        }
    }


    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static RipplePointsManager getInstance() {

        if (_instance == null) {
            _instance = new RipplePointsManager();
        }

        return _instance;
    }

    /**
     * Divides both sides by scaleFactor and truncates, e.g. 1080x1920 with 2.0 gives 540x960; a
     * factor below 1 enlarges the bitmap.
     */
    public static Bitmap getScaledBitmap(Bitmap actualBitmap, float scaleFactor) {
        return Bitmap.createScaledBitmap(actualBitmap, (int) (((float) actualBitmap.getWidth()) / scaleFactor), (int) (((float) actualBitmap.getHeight()) / scaleFactor), true);
    }

    /**
     * Serialises motion points into the metadata JSON. Each coordinate is divided by scaleFactor =
     * maxResolution / resolution, so getMetadata's call with r and 1f divides by r: at r = 2 a
     * point (400, 300) becomes "200.0,150.0". Stab points go to staticPoints (end point only),
     * geometry entries to geometryPoints, and every other entry adds one matching item to both
     * dynamicInitialPoints and dynamicFinalPoints, so the i-th initial and i-th final item belong
     * to the same point.
     */
    private JsonObject getMetaData(ArrayList<MotionPoints> motionPoints, Bitmap actualBitmap, int frameLength, int rippleType, float maxResolution, float resolution) {

        float scaleFactor = maxResolution / resolution;

        String dynamicInitPointsStr = "";
        String dynamicFinalPointsStr = "";
        String geometryPointsStr = "";
        String staticPointsStr = "";

        if (motionPoints != null && motionPoints.size() > 0) {

            for (int i = 0; i < motionPoints.size(); i++) {

                MotionPoints tempMotionPoints = motionPoints.get(i);


                if (tempMotionPoints.isStabPoint()) {
                    Point tempPoint = tempMotionPoints.getActualEndPoint();
                    staticPointsStr += (tempPoint.x / ((double) scaleFactor)) + "," + (tempPoint.y / ((double) scaleFactor)) + "|";
                } else if (tempMotionPoints.isGeometry()) {
                    // Paths are separated by "~", placed before every path except the first.
                    if (!TextUtils.isEmpty(geometryPointsStr)) {
                        geometryPointsStr += "~";
                    }
                    // Each segment adds its start point, preceded by "|" from the second segment
                    // on; with the last end point added after the loop, segments A→B and B→C give
                    // "A|B|C".
                    Point startPoint = null;
                    MotionPoints.MotionPoint lastMotionPoint = null;
                    for (MotionPoints.MotionPoint motionPoint : tempMotionPoints.getArrayList()) {
                        lastMotionPoint = motionPoint;
                        if (startPoint != null) {
                            geometryPointsStr += "|";
                        }
                        startPoint = motionPoint.getActualStartPoint();
                        geometryPointsStr += (startPoint.x / ((double) scaleFactor)) + "," + (startPoint.y / ((double) scaleFactor));
                    }
                    // The path ends at the end point of its last segment
                    if (startPoint != null && lastMotionPoint != null) {
                        Point tempPoint = lastMotionPoint.getActualEndPoint();
                        geometryPointsStr += "|" + (tempPoint.x / ((double) scaleFactor)) + "," + (tempPoint.y / ((double) scaleFactor));
                    }
                } else {
                    Point tempInitPoint = tempMotionPoints.getActualStartPoint();
                    Point tempPoint = tempMotionPoints.getActualEndPoint();
                    dynamicInitPointsStr += (tempInitPoint.x / ((double) scaleFactor)) + "," + (tempInitPoint.y / ((double) scaleFactor)) + "|";
                    dynamicFinalPointsStr += (tempPoint.x / ((double) scaleFactor)) + "," + (tempPoint.y / ((double) scaleFactor)) + "|";
                }
            }
        }

        // Dynamic and static entries each end with "|", so the last one is trimmed; geometry
        // strings put separators before entries and need no trimming.
        if (dynamicInitPointsStr.endsWith("|")) {
            dynamicInitPointsStr = dynamicInitPointsStr.substring(0, dynamicInitPointsStr.length() - 1);
        }
        if (dynamicFinalPointsStr.endsWith("|")) {
            dynamicFinalPointsStr = dynamicFinalPointsStr.substring(0, dynamicFinalPointsStr.length() - 1);
        }
        if (staticPointsStr.endsWith("|")) {
            staticPointsStr = staticPointsStr.substring(0, staticPointsStr.length() - 1);
        }

        JsonObject metaData = new JsonObject();
        metaData.addProperty("dynamicInitialPoints", dynamicInitPointsStr);
        metaData.addProperty("dynamicFinalPoints", dynamicFinalPointsStr);
        metaData.addProperty("geometryPoints", geometryPointsStr);
        metaData.addProperty("staticPoints", staticPointsStr);
        // Integer width divided by the float factor, stored as a decimal string, e.g. 1080 / 2
        // gives "540.0".
        metaData.addProperty("width", String.valueOf((double) (actualBitmap.getWidth() / scaleFactor)));
        metaData.addProperty("height", String.valueOf((double) (actualBitmap.getHeight() / scaleFactor)));
        // frameLength is stored as a string and read back in getMotionFilterFor with
        // Float.parseFloat; rippleType is stored as a number.
        metaData.addProperty("frameLength", String.valueOf(frameLength));
        metaData.addProperty("rippleType", rippleType);
        return metaData;
    }

    /**
     * Makes a JPEG thumbnail at quality 100, preferring a 120x120 centre crop; if the crop throws,
     * the whole image is instead scaled so its area is about 120x120 pixels, keeping its aspect
     * ratio.
     */
    private byte[] getThmbmailDataFromBitmap(Bitmap actualBitmap) {
        try {
            actualBitmap = BitmapUtils.centerCrop(actualBitmap, 120, 120);
        } catch (Exception e) {
            float thumbScaleFactor = getThumbnailScaleFactor(actualBitmap.getWidth(), actualBitmap.getHeight());
            actualBitmap = Bitmap.createScaledBitmap(actualBitmap, (int) (((float) actualBitmap.getWidth()) / thumbScaleFactor), (int) (((float) actualBitmap.getHeight()) / thumbScaleFactor), true);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        actualBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        return output.toByteArray();
    }


    /**
     * Shrinks each side by resolution (2 turns 1000x800 into 500x400) and encodes as JPEG at
     * quality 100.
     */
    private byte[] getFileDataFromBitmap(Bitmap actualBitmap, float resolution) {
        actualBitmap = Bitmap.createScaledBitmap(actualBitmap, (int) (((float) actualBitmap.getWidth()) / resolution), (int) (((float) actualBitmap.getHeight()) / resolution), true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        actualBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        return output.toByteArray();
    }

    /**
     * Turns the mask into a single-channel 8-bit grayscale Mat of the same size; the RGBA Mat from
     * bitmapToMat is released after conversion, and the caller is responsible for releasing the
     * returned Mat.
     */
    public Mat getMaskMatFor(Bitmap maskBitmap) {

        Mat maskTempMat = new Mat();
        maskTempMat.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
        Mat mat = new Mat();
        Utils.bitmapToMat(maskBitmap, mat);
        Imgproc.cvtColor(mat, maskTempMat, Imgproc.COLOR_RGBA2GRAY);
        mat.release();

        return maskTempMat;
    }


    /**
     * Passing resolution as maxResolution and 1f as resolution makes getMetaData divide every
     * coordinate, and the width and height, by resolution; Gson then maps the JSON onto
     * Post.Metadata.
     */
    public Post.Metadata getMetadata(Bitmap actualBitmap, ArrayList<MotionPoints> motionPoints, int frameLength, int rippleType, float resolution) {

        return new Gson().fromJson(getMetaData(motionPoints, actualBitmap, frameLength, rippleType, resolution, 1f), Post.Metadata.class);
    }

    /**
     * Fits the image to a width x height pixel budget. scaleFactor is the linear shrink,
     * sqrt(image area / budget): a 2000x1000 image with a 1000x500 target gives sqrt(4) = 2. The
     * filter divisor is scaleFactor / resolution, so at resolution 1 stored coordinates are halved
     * to match. The factor is not clamped, so a target larger than the image gives a factor below
     * 1 and an enlarged image.
     */
    public RippleInstance getRippleInstanceFor(Bitmap bitmap, Bitmap maskBitmap, Post.Metadata metadata, int width, int height, float resolution) {

        RippleInstance rippleInstance = new RippleInstance();

        float actualResolution = ((float) (bitmap.getWidth() * bitmap.getHeight()));

        int maxResolution = height * width;

        float scaleFactor = (float) Math.sqrt(actualResolution / maxResolution);

        // Only an exact match skips resizing; the caller's bitmap is used directly and
        // maxResolution stays 0.
        if (scaleFactor == 1) {
            rippleInstance.bitmap = bitmap;
            rippleInstance.openCVMotionFilter = getMotionFilterFor(bitmap, metadata, scaleFactor / resolution);
            rippleInstance.maskMat = getMaskMatFor(maskBitmap);
        } else {
            // Records the budget from the requested size, before the even rounding below.
            rippleInstance.maxResolution = maxResolution;

            // Odd sides are rounded down to even, e.g. 1001x751 becomes 1000x750; the image then
            // takes these sides exactly, not the source aspect ratio.
            if (width % 2 == 1) {
                width = width - 1;
            }

            if (height % 2 == 1) {
                height = height - 1;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
            rippleInstance.bitmap = bitmap;
            rippleInstance.openCVMotionFilter = getMotionFilterFor(rippleInstance.bitmap, metadata, scaleFactor / resolution);
            rippleInstance.maskMat = getMaskMatFor(maskBitmap);
            // The scaled mask is recycled once its pixels have been converted into maskMat, which
            // holds its own copy.
            maskBitmap.recycle();
        }
        return rippleInstance;
    }


    /**
     * Side divisor that brings the area down to 120*120 pixels, sqrt(w*h / 14400): a 480x480 image
     * gives sqrt(16) = 4 and so 120x120; smaller images get 1 and are never enlarged.
     */
    private float getThumbnailScaleFactor(int origWidth, int origHeight) {
        float aspectRatio = ((float) (origWidth * origHeight)) / (120f * 120f);
        float scaleFactor = (float) Math.sqrt(aspectRatio);
        scaleFactor = scaleFactor > 1f ? scaleFactor : 1f;
        return scaleFactor;
    }


    /**
     * Same result, but resolution here is a pixel-count budget and exportImageResolution divides
     * the filter's scale. The factor is clamped to at least 1, so images are only shrunk:
     * 4000x3000 (12,000,000 pixels) with a budget of 3,000,000 gives sqrt(4) = 2 and a 2000x1500
     * result.
     */
    public RippleInstance getRippleInstanceFor(Bitmap bitmap, Bitmap maskBitmap, Post.Metadata metadata, int resolution
            , float exportImageResolution) {
        RippleInstance rippleInstance = new RippleInstance();

        float scaleFactor = (float) Math.sqrt(((float) (bitmap.getWidth() * bitmap.getHeight())) / ((float) resolution));
        scaleFactor = scaleFactor > 1f ? scaleFactor : 1f;

        if (scaleFactor == 1) {
            rippleInstance.bitmap = bitmap;
            rippleInstance.openCVMotionFilter = getMotionFilterFor(bitmap, metadata, scaleFactor / exportImageResolution);
            rippleInstance.maskMat = getMaskMatFor(maskBitmap);
        } else {
            rippleInstance.maxResolution = resolution;
            // Both sides are divided by the same factor, so the aspect ratio is kept apart from
            // truncation and the even rounding below.
            int width = (int) (((float) bitmap.getWidth()) / scaleFactor);
            int height = (int) (((float) bitmap.getHeight()) / scaleFactor);

            if (width % 2 == 1) {
                width = width - 1;
            }

            if (height % 2 == 1) {
                height = height - 1;
            }

            rippleInstance.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // If the mask was already recycled, only the resized image is set and the filter and
            // mask stay null, so callers must check them.
            if (!maskBitmap.isRecycled()) {
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
                rippleInstance.openCVMotionFilter = getMotionFilterFor(rippleInstance.bitmap, metadata, scaleFactor / exportImageResolution);
                rippleInstance.maskMat = getMaskMatFor(maskBitmap);
                maskBitmap.recycle();
            }
        }
        return rippleInstance;
    }

    /**
     * Uses a divisor of 1, so stored coordinates are used as they are.
     */
    public OpenCVMotionFilter getMotionFilterFor(Bitmap actualBitmap, Post.Metadata metadata){
        return getMotionFilterFor(actualBitmap,metadata,1f);
    }

    /**
     * Builds a filter for this image from metadata. The image becomes a 3-channel RGB Mat with
     * alpha dropped, its four corners are set as border points in the order top-left, top-right,
     * bottom-right, bottom-left, and its size is passed as one (width, height) point. Every stored
     * coordinate is divided by resolution before it is added, and applyPlayDelauney(0) runs only
     * after all points are in.
     */
    public OpenCVMotionFilter getMotionFilterFor(Bitmap actualBitmap, Post.Metadata metadata, float resolution) {
        OpenCVMotionFilter openCVMotionFilter = new OpenCVMotionFilter();
        openCVMotionFilter.setRippleType(metadata.getRippleType());
        Mat srcOriginalMat = new Mat();
        srcOriginalMat.create(actualBitmap.getHeight(), actualBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(actualBitmap, srcOriginalMat);
        Mat tempMat = new Mat();
        Imgproc.cvtColor(srcOriginalMat, tempMat, Imgproc.COLOR_RGBA2RGB);
        // The RGBA Mat is freed once converted; tempMat is handed to the filter and not released
        // here.
        srcOriginalMat.release();
        Point topLeftConner = new Point(0 + 0.0f, 0 + 0.0f);
        Point topRightConner = new Point(actualBitmap.getWidth() + 0.0f, 0 + 0.0f);
        Point bottomRightConner = new Point(actualBitmap.getWidth() + 0.0f, actualBitmap.getHeight() + 0.0f);
        Point bottomLeftConner = new Point(0 + 0.0f, actualBitmap.getHeight() + 0.0f);

        MatOfPoint2f borderPointsMat = new MatOfPoint2f(topLeftConner, topRightConner, bottomRightConner, bottomLeftConner);

        openCVMotionFilter.setOriginalMat(tempMat);
        openCVMotionFilter.setInitialCoordinateArray(borderPointsMat);
        // Throws NumberFormatException if frameLength is not a number, and NullPointerException if
        // it is null.
        openCVMotionFilter.setFrameLength(Float.parseFloat(metadata.getFrameLength()));

        openCVMotionFilter.setImageSize(new MatOfPoint2f(new Point(actualBitmap.getWidth(), actualBitmap.getHeight())));

        String dynamicInitialPointsStr = metadata.getDynamicInitialPoints();

        if (!TextUtils.isEmpty(dynamicInitialPointsStr)) {
            String dynamicFinalPointsStr = metadata.getDynamicFinalPoints();

            // The i-th initial point pairs with the i-th final point, so the final list needs at
            // least as many entries as the initial list or the loop throws
            // ArrayIndexOutOfBoundsException.
            String[] dynamicInitialPoints = dynamicInitialPointsStr.split("\\|");
            String[] dynamicFinalPoints = dynamicFinalPointsStr.split("\\|");

            for (int i = 0; i < dynamicInitialPoints.length; i++) {
                String tempString = dynamicInitialPoints[i];
                String[] tempPoints = tempString.split(",");
                String finalTempString = dynamicFinalPoints[i];
                String[] finalTempPoints = finalTempString.split(",");
                MatOfPoint2f initialPoint = new MatOfPoint2f(new Point(Double.valueOf(tempPoints[0]) / ((double) resolution), Double.valueOf(tempPoints[1]) / ((double) resolution)));
                MatOfPoint2f endPoint = new MatOfPoint2f(new Point(Double.valueOf(finalTempPoints[0]) / ((double) resolution), Double.valueOf(finalTempPoints[1]) / ((double) resolution)));
                openCVMotionFilter.addDynamicPointForPlay(initialPoint, endPoint);
            }
        }
        String geometryPointsStr = metadata.getGeometryPoints();
        if (!TextUtils.isEmpty(geometryPointsStr)) {
            // Each path's consecutive points become moving pairs: "A|B|C" adds A→B and B→C, while
            // a path of one point adds none.
            String[] paths = geometryPointsStr.split("\\~");
            for (String path : paths) {
                String[] geometryPoints = path.split("\\|");
                for (int i = 1; i < geometryPoints.length; i++) {
                    String tempString = geometryPoints[i - 1];
                    String[] tempPoints = tempString.split(",");
                    String finalTempString = geometryPoints[i];
                    String[] finalTempPoints = finalTempString.split(",");
                    MatOfPoint2f initialPoint = new MatOfPoint2f(new Point(Double.valueOf(tempPoints[0]) / ((double) resolution), Double.valueOf(tempPoints[1]) / ((double) resolution)));
                    MatOfPoint2f endPoint = new MatOfPoint2f(new Point(Double.valueOf(finalTempPoints[0]) / ((double) resolution), Double.valueOf(finalTempPoints[1]) / ((double) resolution)));
                    openCVMotionFilter.addDynamicPointForPlay(initialPoint, endPoint);
                }
            }
        }

        String staticPointsStr = metadata.getStaticPoints();

        if (!TextUtils.isEmpty(staticPointsStr)) {

            String[] staticPoints = staticPointsStr.split("\\|");
            // Static points are added singly with no partner, scaled by the same divisor.
            for (String tempString : staticPoints) {
                String[] tempPoints = tempString.split(",");
                openCVMotionFilter.addStaticPointForPlay(new MatOfPoint2f(new Point(Double.valueOf(tempPoints[0]) / ((double) resolution), Double.valueOf(tempPoints[1]) / ((double) resolution))));
            }
        }
        openCVMotionFilter.applyPlayDelauney(0);
        return openCVMotionFilter;
    }

    /**
     * Saves the ripple as a draft: metadata is built at scale 1, so coordinates stay in the pixels
     * of draftOriginalBitmap, then layer settings and the group's adjustment, animation mode,
     * speed and tilt are copied in before BrinotoHelper.insert stores the bitmaps and metadata
     * under the RIPPLE module.
     */
    public void saveToDB(String path, Bitmap draftOriginalBitmap,
                         Bitmap draftThumbBitmap, ArrayList<MotionPoints> rippleDraftPointList
            , BrinotoHelper.UploadType uploadType, int frameLength, int rippleType, GPUVideoLayerGroupFilter gpuVideoLayerGroupFilter, Interfaces.IDraftOperationListener listener) {
        Post.Metadata metaData = getMetadata(draftOriginalBitmap, rippleDraftPointList, frameLength, rippleType, 1f);
        if (gpuVideoLayerGroupFilter.isOverlayAdded()) {
            List<GPUImageOverlayFilter.VideoLayer> videoLayerList = gpuVideoLayerGroupFilter.getOverlayLayer();
            List<Post.OVERLAY> overlayList = new ArrayList<>();
            for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerList) {
                Post.OVERLAY overlay = new Post.OVERLAY();
                overlay.overlayPath = videoLayer.mVideoPath;
                overlay.overlayUrl = videoLayer.mVideoUrl;
                overlay.transparency = videoLayer.getTransparency();
                overlay.blendMode = videoLayer.blendMode;
                overlay.strength = videoLayer.mStrength;
                overlay.selectedIndex = videoLayer.mSelectedIndex;
                overlay.selectedGroupIndex = videoLayer.mSelectedGroupIndex;
                overlay.thumbPath = videoLayer.mThumbPath;
                overlay.displayName = videoLayer.getDisplayName();
                overlay.videoLayerType = videoLayer.getViewType().name();
                overlay.videoDuration = videoLayer.videoDuration;
                overlay.overlayId = String.valueOf(videoLayer.overlayId);

                // Each overlay needs at least four corner points; they are written as
                // "x,y|x,y|x,y|x,y" in the order 1, 2, 3, 0 after passing through Utils.getXi and
                // getYi.
                List<Point> list = videoLayer.textureView.getPtArray();
                String ptArray = com.brinoto.util.Utils.getXi(list.get(1).x) + "," + com.brinoto.util.Utils.getYi(list.get(1).y);
                ptArray = ptArray + "|" + com.brinoto.util.Utils.getXi(list.get(2).x) + "," + com.brinoto.util.Utils.getYi(list.get(2).y);
                ptArray = ptArray + "|" + com.brinoto.util.Utils.getXi(list.get(3).x) + "," + com.brinoto.util.Utils.getYi(list.get(3).y);
                ptArray = ptArray + "|" + com.brinoto.util.Utils.getXi(list.get(0).x) + "," + com.brinoto.util.Utils.getYi(list.get(0).y);
                overlay.ptArray = ptArray;
                overlayList.add(overlay);

            }
            metaData.setOverlayList(overlayList);

        }


        // APNG and Lottie layers share one combined list and are both saved as Post.APNG.
        if (gpuVideoLayerGroupFilter.isPngSequnceAdded() || gpuVideoLayerGroupFilter.isLottieAdded()) {
            List<GPUImageOverlayFilter.VideoLayer> videoLayerList = gpuVideoLayerGroupFilter.getCombinedApngAndLottieLayers();
            List<String> ptArrayList = new ArrayList<>();
            List<Post.APNG> apngList = new ArrayList<>();
            for (GPUImageOverlayFilter.VideoLayer videoLayer : videoLayerList) {
                Post.APNG apngData = new Post.APNG();
                apngData.apngPath = videoLayer.mApngPath;
                apngData.transparency = videoLayer.getTransparency();
                apngData.blendMode = videoLayer.blendMode;
                apngData.displayName = videoLayer.getDisplayName();
                apngData.strength = videoLayer.mStrength;
                apngData.selectedIndex = videoLayer.mSelectedIndex;
                apngData.selectedGroupIndex = videoLayer.mSelectedGroupIndex;
                apngData.thumbPath = videoLayer.mThumbPath;
                apngData.videoLayerType = videoLayer.getViewType().name();
                apngData.scale = videoLayer.scale;
                // Set on the shared metadata inside the loop, so the last layer's duration is the
                // one kept.
                metaData.videoDuration = videoLayer.videoDuration;
                List<Point> list = videoLayer.textureView.getPtArray();
                // Unlike overlays, these corners are written unconverted in the order 0, 1, 2, 3.
                String ptArray = list.get(0).x + "," + list.get(0).y;
                ptArray = ptArray + "|" +
                        list.get(1).x + "," + list.get(1).y;
                ptArray = ptArray + "|" +
                        list.get(2).x + "," + list.get(2).y;
                ptArray = ptArray + "|" +
                        list.get(3).x + "," + list.get(3).y;
                ptArrayList.add(ptArray);
                apngData.setApngPtArray(ptArray);
                apngList.add(apngData);
            }


            metaData.setApngList(apngList);


        }
        metaData.adjustment = gpuVideoLayerGroupFilter.getAdjustment();
        metaData.animationMode = gpuVideoLayerGroupFilter.getAnimationMode();
        metaData.mSpeed = gpuVideoLayerGroupFilter.getSpeed();
        metaData.mTilt = gpuVideoLayerGroupFilter.getTilt();
        BrinotoHelper.getInstance().insert(draftOriginalBitmap, draftThumbBitmap, metaData, uploadType
                , BrinotoHelper.Module.RIPPLE, path, null, listener);

    }

}
