/*
 * Blends one overlay layer onto a base 2D image in a single GLES draw. The overlay is either a
 * decoded video frame in an external texture or a 2D bitmap texture. A VideoLayer is first probed
 * with MediaExtractor for its size and rotation. addOverlayLayer then queues creation of its
 * external texture, SurfaceTexture and TextureView quad on the GL thread, and the layer's player
 * decodes into that SurfaceTexture. A frame needs updateTexImage to latch the newest video frame,
 * updateLayer to turn the quad's four corners into a 3x3 homography with OpenCV and push the
 * uniforms, then onDraw. The fragment shader maps each output coordinate through that homography
 * into the overlay, treats points outside the unit square as empty, fades dark overlay pixels by a
 * grey-level threshold, and mixes the result with the base using one of eight formulas chosen by a
 * float code.
 */
package com.brinoto.opengl.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.view.Surface;

import com.brinoto.application.GLApplication;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.IBaseVideoFilter;
import com.brinoto.opengl.BrinotoStoryMediaPlayer;
import com.brinoto.opengl.TextureView;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL11;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Holds at most one active layer in mLayer; once it is set, createAndVerifyLayer returns it for
 * any path, and onDraw, updateTexImage and updateLayer all act on it.
 */
public class GPUImageOverlayFilter extends GPUImageFilter
        implements IBaseVideoFilter {
    private int inputImageTexture;


    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * Texture unit number for the base image; onDraw passes it to the inputImageTexture1 sampler
     * while the overlay uses unit 0, keeping the two inputs on separate units.
     */
    public static int layerTextureIndex = 8;
    /**
     * It must change together with layerTextureIndex, or the sampler reads a different unit than
     * the one bound.
     */
    public static int layerTexturePositions = GLES20.GL_TEXTURE8;
    /**
     * Location of inputImageTexture1, written by onInit. Being static, the value last written by
     * any instance's onInit is the one every instance's onDraw uses.
     */
    public static int layerTextureUniformLocations = -1;
    private String videoPath;
    private int mOverlayerTransparencyModeUniformLocation;

    /**
     * Kind of layer; isApng tests for APNG and isLottie for ANIMATED_STICKERS, while the other
     * values are only stored and returned in the shown code.
     */
    public enum VIEW_TYPE {
        OVERLAY,
        APNG,
        APNG_EDIT,
        AUDIO,
        CUT_OUT,
        OVERLAY_EDIT,
        STICKERS,
        STICKERS_EDIT,
        ANIMATED_STICKERS,
        ANIMATED_STICKERS_EDIT
    }

    /**
     * Location of the nine-float perspectiveMat uniform, filled from perspectiveArray.
     */
    public int mTransformTextureUniformLocation;
    private int mBlendModeUniformLocation;
    private int mTransparencyModeUniformLocation;
    private VideoLayer mLayer;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private float[] perspectiveArray;
    /**
     * Ratio handed to TextureView.setRotationAndScale whenever createTextureView builds a quad; it
     * stays 1 until setAspectRatio is called.
     */
    private float mAspectRatio = 1;
    /**
     * Cached shader inputs that updateArrays copies from the layer and updatePerspectiveTexture()
     * pushes: blend code 0 selects the plain mix, and both transparencies start at 0.5.
     */
    private float blendMode = 0;
    private float transparency = 0.5f;
    private float overlayTransparency = 0.5f;

    public GPUImageOverlayFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Texture target of the overlay input: an external texture (a decoded video) by default, a 2D
     * texture for bitmap layers.
     */
    private int mOverlayTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    /**
     * The same filter for bitmap layers (APNG and Lottie frames): the overlay input is a 2D texture
     * instead of a video's external texture.
     */
    public static GPUImageOverlayFilter createBitmapLayerFilter() {
        // The replace calls only work while the shader text contains that extension line and that
        // sampler type exactly as written in FRAGMENT_SHADER, leading space included; otherwise
        // the string is left unchanged and the program still expects an external texture.
        GPUImageOverlayFilter filter = new GPUImageOverlayFilter(VERTEX_SHADER, FRAGMENT_SHADER
                .replace(" #extension GL_OES_EGL_image_external : require \n", "")
                .replace("samplerExternalOES", "sampler2D"));
        // onDraw binds the overlay to this target, so it must match the sampler type left in the
        // shader.
        filter.mOverlayTextureTarget = GLES20.GL_TEXTURE_2D;
        return filter;
    }


    public GPUImageOverlayFilter(
            final String vertexSource,
            final String fragmentSource) {
        super(vertexSource, fragmentSource);
        // Starts as nine zeros, and the shader divides by the result of its third row, so
        // updatePerspectiveArray must fill it before a draw that is meant to show the overlay.
        perspectiveArray = new float[9];

        // Unit-square corners in the order top-left, top-right, bottom-right, bottom-left. This is
        // the same order in which createTextureView stores the quad corners, so
        // getPerspectiveTransform pairs each quad corner with the matching overlay corner.
        Point point1 = new Point(0, 0);
        Point point2 = new Point(1, 0);
        Point point3 = new Point(1, 1);
        Point point4 = new Point(0, 1);
        srcPoints = new MatOfPoint2f(point1, point2, point3, point4);
    }

    /**
     * Passes positions through unchanged and forwards two coordinate sets: textureCoordinate,
     * which the fragment shader runs through the homography for the overlay, and
     * textureCoordinate2, which samples the base image.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Outside the unit square the overlay sample is opaque black, which blend() treats like a
     * transparent pixel by returning the base colour. Before a mode is chosen, weight is opacity ×
     * overlay alpha × a grey-level fade: with overlayTransparency 0.5, a pixel of grey 0.25 keeps
     * 0.25/0.5 = 0.5 of its weight, while grey above the threshold keeps all of it. The overlay is
     * then premultiplied by weight, so mode 0 with weight 0.5 and overlay red 0.8 gives base×0.5 +
     * 0.4×0.5. Modes 1 and 6 reset weight to opacity alone, and unknown codes return the base.
     */
    private static final String FRAGMENT_SHADER = " #extension GL_OES_EGL_image_external : require \n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " uniform samplerExternalOES inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture1;\n" +
            " uniform lowp float blendMode; uniform lowp float opacity; uniform lowp float overlayTransparency; uniform lowp float perspectiveMat[9];\n" +
            " lowp vec2 getPerspectiveTransform(){" +
            "       lowp vec2 textureCoordinateToUse;\n" +
            "       lowp float xtrans = (perspectiveMat[0] * textureCoordinate.x + perspectiveMat[1] * textureCoordinate.y + perspectiveMat[2]);\n" +
            "       lowp float ytrans = (perspectiveMat[3] * textureCoordinate.x + perspectiveMat[4] * textureCoordinate.y + perspectiveMat[5]);\n" +
            "       lowp float wtrans = (perspectiveMat[6] * textureCoordinate.x + perspectiveMat[7] * textureCoordinate.y + perspectiveMat[8]);\n" +
            "       textureCoordinateToUse.x = xtrans/wtrans; \n" +
            "       textureCoordinateToUse.y = ytrans/wtrans; \n" +
            "       return textureCoordinateToUse;" +
            "}" +

            "lowp vec4 blend(lowp vec4 overlayer, lowp vec4 textureColor){" +
            "       if(overlayer.a == 0.0 || overlayer.rgb == vec3(0.0)){" +
            "           return textureColor;" +
            "        }" +

            "      lowp float mask = 1.0;" +
            "      lowp vec4 currentColor = overlayer;" +
            "      lowp float weight = mask * opacity * overlayer.a;\n" +
            "      lowp vec3 grayConverter = vec3(0.299, 0.587, 0.114);\n" +
            "      lowp float gray = dot(overlayer.rgb, grayConverter);\n" +
            "      lowp float textureOpacity = gray > overlayTransparency ? 1.0 : (gray/overlayTransparency);" +
            "      weight = weight * textureOpacity;" +
            "      overlayer = vec4(overlayer.rgb * vec3(weight),weight);\n" +
            "       if(blendMode == 0.0)" +
            "       {" +
            "           lowp vec4 outputColor = textureColor*(1.0 - weight) + overlayer * weight;" +
            "           return outputColor; \n" +
            "       }    \n" +

            "       if(blendMode == 1.0)" +
            "       {" +
            "           weight = mask * opacity;" +
            "           overlayer = vec4(currentColor.rgb * vec3(weight),weight);\n" +
            "           lowp vec4 whiteColor = vec4(1.0);\n" +
            "           lowp vec4 outputColor = whiteColor - ((whiteColor - overlayer) * (whiteColor - textureColor));\n" +
            "           return outputColor;" +
            "       }" +
            "       if(blendMode == 2.0)" +
            "       {" +
            "           lowp vec4 outputColor  = overlayer * textureColor + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "           return outputColor;" +
            "       }" +


            "       if(blendMode == 3.0)" +
            "       {" +

            "           lowp float ra;\n" +
            "           if (2.0 * textureColor.r < textureColor.a) {\n" +
            "               ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "               ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "           }\n" +
            "           lowp float ga;\n" +
            "           if (2.0 * textureColor.g < textureColor.a) {\n" +
            "               ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "               ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "           }\n" +
            "           \n" +
            "            lowp float ba;\n" +
            "           if (2.0 * textureColor.b < textureColor.a) {\n" +
            "                ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "                ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "            }\n" +
            "            \n" +
            "           lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
            "           return outputColor;" +
            "       }" +
            "       if(blendMode == 4.0){" +
            "           lowp float alphaDivisor = textureColor.a + step(textureColor.a, 0.0);\n" +
            "           mediump vec4 outputColor = textureColor * (overlayer.a * (textureColor / alphaDivisor) + (2.0 * overlayer * (1.0 - (textureColor / alphaDivisor)))) + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "           return outputColor;" +
            "       }" +
            "       if(blendMode == 5.0){" +

            "           lowp float ra;\n" +
            "           if (2.0 * overlayer.r < overlayer.a) {\n" +
            "               ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "               ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "           }\n" +
            "           lowp float ga;\n" +
            "           if (2.0 * overlayer.g < overlayer.a) {\n" +
            "               ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "               ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "           }\n" +
            "           lowp float ba;\n" +
            "           if (2.0 * overlayer.b < overlayer.a) {\n" +
            "               ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "           } else {\n" +
            "               ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "           }\n" +
            "           lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);" +

            "           return outputColor;" +
            "       }" +

            "       if(blendMode == 6.0){" +


            "           weight = mask * opacity;" +
            "           overlayer = vec4(currentColor.rgb * vec3(weight),weight);\n" +
            "           lowp vec4 outputColor = max(textureColor, overlayer);" +
            "           return outputColor;" +
            "       }" +


            // MixType::Darken
            "       if(blendMode == 7.0){" +

            "           lowp vec4 outputColor = vec4(min(overlayer.rgb * textureColor.a, textureColor.rgb * overlayer.a) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), 1.0);" +
            "           return outputColor;" +
            "       }" +


            "  return textureColor;" +
            "}" +

            "void main()\n" +
            "{\n" +
            "   lowp vec4 textureColor = texture2D(inputImageTexture1, textureCoordinate2);" +
            "   lowp vec2 textureCoordinateToUse = getPerspectiveTransform();" +
            "   lowp vec4 overlayColor = vec4(0.0, 0.0, 0.0, 1.0);" +
            "   if(textureCoordinateToUse.x >= 0.0 && textureCoordinateToUse.x <= 1.0 && textureCoordinateToUse.y >= 0.0 && textureCoordinateToUse.y <= 1.0){" +
            "       overlayColor = texture2D(inputImageTexture, textureCoordinateToUse);" +
            "   }" +
            "   gl_FragColor = blend(overlayColor, textureColor);" +
            "}";

    /**
     * Location of the inputTextureCoordinate2 attribute, looked up in onInit; onDraw feeds the
     * base image coordinates through it.
     */
    private int mFilterSecondTextureCoordinateAttribute = -1;


    public float[] getPerspectiveArray() {
        return perspectiveArray;
    }

    /**
     * Keeps the array by reference, so later updatePerspectiveArray calls write into the caller's
     * array; it needs at least nine entries.
     */
    public void setPerspectiveArray(float[] arr) {
        perspectiveArray = arr;
    }

    /**
     * Same fit factor that createTextureView uses for video. A landscape output divides its width
     * by the layer width; otherwise the heights are divided. For example, a 1080x1920 output with
     * a 720x1280 layer gives 1920/1280 = 1.5.
     */
    public float getScale(GPUImageOverlayFilter.VideoLayer layer) {
        float scale = 0.0f;
        if (mBitmapHeight < mBitmapWidth) {
            scale = (float) mBitmapWidth / (float) layer.mLayerWidth;
        } else {
            scale = (float) mBitmapHeight / (float) layer.mLayerHeight;
        }
        return scale;
    }

    /**
     * One overlay source together with its GL and player state; videoTextureId stays -1 until
     * addOverlayLayer has created the texture, SurfaceTexture and TextureView.
     */
    public static class VideoLayer {
        public String mVideoPath;
        public int mLayerWidth;
        public int mLayerHeight;
        public int mRotation;
        public GPUImageVideoFilter mFilter;
        public IPlayer mVideoPlayerInternal;
        public int textureId = -1;
        public int videoTextureId = -1;
        public SurfaceTexture mSurfaceTexture;
        public TextureView textureView;
        /**
         * Blend code copied into the shader's blendMode by updateArrays; 0 to 7 pick a formula,
         * and any other value leaves the base colour unchanged.
         */
        public float blendMode = 0;
        /**
         * Becomes the shader's overlayTransparency threshold: overlay pixels whose grey level is
         * below it lose weight in proportion.
         */
        public float mStrength;

        public Bitmap getBitmap() {
            return null;
        }

        public boolean isHidden = false;
        public float scale;

        public void setViewType(VIEW_TYPE viewType) {
            this.viewType = viewType;
        }

        public VIEW_TYPE viewType;

        /**
         * Hidden layers report 0, which updateArrays passes on as opacity. With weight 0, every
         * blend branch reduces to the base colour (modes 3, 5 and 7 with alpha forced to 1), so a
         * hidden layer draws nothing. A visible layer needs a non-null textureView.
         */
        public float getTransparency() {
            if (!isHidden()) {
                return this.textureView.getTransparency();
            } else {
                return 0;
            }

        }

        /**
         * While this is -1, isOverlayAdded reports false and updateTexImage skips the
         * SurfaceTexture.
         */
        public int mSelectedIndex = -1;
        public int mSelectedGroupIndex = -2;
        public int overlayId = -1;
        public String parentOverlayId = "-1";
        /**
         * Random per instance, so two layers built from the same path still get distinct ids.
         */
        public UUID uuid = UUID.randomUUID();
        private String displayName;
        public int fps = 15;
        public long videoDuration = 0;
        public String mThumbPath;
        public String mApngPath;
        public String mContentUrl;
        public String mVideoUrl;

        public void resetFlip() {
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public boolean isApng() {
            return viewType == VIEW_TYPE.APNG;
        }

        public boolean isLottie() {
            return viewType == VIEW_TYPE.ANIMATED_STICKERS;
        }

        public String getmThumbPath() {
            return mThumbPath;
        }

        public void setDisplayName(String name) {
            this.displayName = name;
        }

        public void flipHorizontal() {
            if (this.textureView != null) {
                this.textureView.flipHorizontal();
            }
        }

        public void flipVertical() {
            if (this.textureView != null) {
                this.textureView.flipVertical();
            }
        }

        public boolean isHidden() {
            return isHidden;
        }

        /**
         * Reuses the application-wide player: a missing or released one is replaced, a live one is
         * reset, and any exception while checking or resetting falls back to a fresh player. It
         * then directs decoding into mSurfaceTexture, so addOverlayLayer must have created that
         * texture first. An IOException from setDataSource is only logged; the player is still
         * stored and returned.
         */
        public MediaPlayer createPlayer() {
            BrinotoStoryMediaPlayer mediaPlayer = GLApplication.getInstance().getPlayer();
            try {
                if (mediaPlayer == null || mediaPlayer.isReleased()) {
                    mediaPlayer = new BrinotoStoryMediaPlayer();
                } else {
                    mediaPlayer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer = new BrinotoStoryMediaPlayer();
            }


            try {
                // Frames decoded by the player land in the SurfaceTexture, and therefore in the
                // layer's external texture, which updateTexImage latches.
                Surface surface = new Surface(mSurfaceTexture);
                mediaPlayer.setSurface(surface);
                surface.release();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(GLApplication.getInstance(), Uri.parse(mVideoPath), null);
                mediaPlayer.setLooping(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Storing the player app-wide is what makes getPlayer and the playback helpers below
            // act on this player.
            GLApplication.getInstance().setPlayer(mediaPlayer);
            return mediaPlayer;

        }


        public float getScale() {
            return scale;
        }

        /**
         * A layer counts as video whenever its path is non-empty; createTextureView uses this test
         * to choose filling over fitting.
         */
        public boolean isVideo() {
            return !TextUtils.isEmpty(this.mVideoPath);
        }

        public UUID getUuid() {
            return this.uuid;
        }

        /**
         * Returns the single application-wide player rather than one owned by this layer, so
         * start, stop, pause, reset and release called on any layer act on the same player.
         */
        public MediaPlayer getPlayer() {
            return GLApplication.getInstance().getPlayer();
        }

        public void startPlayback() {
            if (getPlayer() != null)
                getPlayer().start();
        }

        public void stopPlayback() {
            if (getPlayer() != null)
                getPlayer().stop();
        }

        public void releasePlayer() {
            if (getPlayer() != null)
                getPlayer().release();
        }

        public void pausePlayback() {
            if (getPlayer() != null && getPlayer().isPlaying())
                getPlayer().pause();
        }

        public VIEW_TYPE getViewType() {
            return viewType;
        }

        public void resetPlayer() {
            if (getPlayer() != null)
                getPlayer().reset();
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public boolean isPrepared = false;
    }

    //检测轨道类型是否为Video
    private static int selectTrack(MediaExtractor extractor) {
        // Returns the index of the first track whose MIME type starts with video/, or -1 when
        // there is none, as for an audio-only file.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the already attached layer if there is one, whatever the path. Otherwise it probes
     * the file's first video track and copies width, height and rotation (0 when the format has no
     * rotation key) into a new layer, which is not stored in mLayer. A file with no video track,
     * or one that fails to open, is deleted through GLApplication and null is returned.
     */
    public VideoLayer createAndVerifyLayer(Context context, String path) {
        if (mLayer != null) {
            return mLayer;
        }
        VideoLayer layer = new VideoLayer();
        layer.mVideoPath = path;
        MediaExtractor extractor = null;
        try {
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(context, Uri.parse(layer.mVideoPath), null);
                // Track and format
                int trackIndex = selectTrack(extractor);
                if (trackIndex < 0) {
                    GLApplication.getInstance().delete(layer.mVideoPath);
                    return null;
                }
                extractor.selectTrack(trackIndex);
                MediaFormat format = extractor.getTrackFormat(trackIndex);
                layer.mLayerWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                layer.mLayerHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    layer.mRotation = format.getInteger(MediaFormat.KEY_ROTATION);
                }

            } catch (IOException e) {
                e.printStackTrace();
                GLApplication.getInstance().delete(layer.mVideoPath);
                return null;
            }
        } finally {
            // Runs on every exit, including the early null returns, so the extractor is released
            // each time.
            if (extractor != null) {
                extractor.release();
            }
        }

        return layer;
    }

    /**
     * Builds the overlay quad in normalized coordinates. scale and scale1 are the layer size as
     * fractions of the output, and fitScale then enlarges them. Video fills the output: 1280x720
     * on 1080x1920 gives fitScale 1920/720 ≈ 2.67, scaleinX ≈ 3.16 and scaleinY = 1, so the quad
     * spills past the sides. Other layers fit inside: 500x500 gives min(3.84, 2.16) = 2.16,
     * scaleinX = 1 and scaleinY = 0.5625. Both bitmap and layer sizes must be nonzero.
     */
    public TextureView createTextureView(VideoLayer layer) {
        float scale = (float) layer.mLayerWidth / mBitmapWidth;
        float scale1 = (float) layer.mLayerHeight / mBitmapHeight;

        float fitScale;
        if (layer.isVideo()) {
            if (mBitmapHeight < mBitmapWidth) {
                fitScale = (float) mBitmapWidth / (float) layer.mLayerWidth;
            } else {
                fitScale = (float) mBitmapHeight / (float) layer.mLayerHeight;
            }
        } else {
            float widthScale = (float) mBitmapHeight / (float) layer.mLayerHeight;
            float heightScale = (float) mBitmapWidth / (float) layer.mLayerWidth;
            fitScale = Math.min(widthScale, heightScale);
        }

        float scaleinX = scale * fitScale;
        float scaleinY = scale1 * fitScale;

        // Quad centred at (0.5, 0.5) in normalized coordinates
        Point tl = new Point(0.5 - (scaleinX / 2), 0.5 - (scaleinY / 2));
        Point tr = new Point(0.5 + (scaleinX / 2), 0.5 - (scaleinY / 2));
        Point br = new Point(0.5 + (scaleinX / 2), 0.5 + (scaleinY / 2));
        Point bl = new Point(0.5 - (scaleinX / 2), 0.5 + (scaleinY / 2));


        TextureView view = new TextureView();
        // Corners are stored in the same order as srcPoints, which updatePerspectiveArray relies
        // on.
        view.setFirstPt(tl);
        view.setSecondPt(tr);
        view.setThirdPt(br);
        view.setFourthPt(bl);

        // Passes the rotation read by createAndVerifyLayer, a fixed 1 and the current aspect
        // ratio.
        view.setRotationAndScale(layer.mRotation, 1, mAspectRatio);
        return view;
    }

    /**
     * Creates one external OES texture with linear filtering and edge clamping for a
     * SurfaceTexture to write into. These are GL calls, so this must run on the thread that owns
     * the context, which is why addOverlayLayer queues it. If a RuntimeException escapes, the
     * generated texture is deleted and -1 is returned.
     */
    @Override
    public int generateBaseVideoTexture() {
        int[] textures = new int[1];
        int textureId = -1;
        try {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
            return textureId;
        } catch (RuntimeException e) {
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, textures, 0);
            }
        }
        return -1;
    }


    /**
     * Output size used as a divisor by createTextureView and getScale; set both width and height
     * before a quad is built.
     */
    public void setBitmapWidth(int width) {
        this.mBitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        this.mBitmapHeight = height;
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        inputImageTexture = GLES30.glGetUniformLocation(getProgram(), "inputImageTexture");
        layerTextureUniformLocations = GLES30.glGetUniformLocation(getProgram(), "inputImageTexture1");
        mBlendModeUniformLocation = GLES30.glGetUniformLocation(getProgram(), "blendMode");
        mTransparencyModeUniformLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");
        mTransformTextureUniformLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMat");
        mOverlayerTransparencyModeUniformLocation = GLES30.glGetUniformLocation(getProgram(), "overlayTransparency");
    }

    /**
     * Defers creation of the texture, SurfaceTexture and quad to the next onDraw or
     * runPendingTasks on the GL thread, and returns true at once. The work only happens while
     * videoTextureId is -1, so queuing the same layer twice creates nothing new. The listener is
     * called on the GL thread after the layer has become mLayer.
     */
    public boolean addOverlayLayer(final VideoLayer selected, final LayerGeneratedListener listener) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                if (selected.videoTextureId == -1) {
                    selected.videoTextureId = generateBaseVideoTexture();
                    selected.mSurfaceTexture = new SurfaceTexture(selected.videoTextureId);
                    selected.textureView = createTextureView(selected);
                    mLayer = selected;
                    if (listener != null) {
                        listener.onLayerGenerated(selected);
                    }
                }
            }
        });
        return true;
    }


    public interface OnSurfaceTextureGenerated {
        void onTextureGenerated(SurfaceTexture texture);
    }

    public interface OnLottieBitmapLoaded {
        void onBitmapLoaded();
    }

    /**
     * Takes the overlay coordinates from the attached layer's TextureView, so mLayer and its
     * textureView must exist. The program is made current before pending tasks run, so queued GL
     * work sees it, and nothing is drawn until the filter is initialised. The overlay is bound on
     * unit 0 with mOverlayTextureTarget and the base on layerTextureIndex as a 2D texture. An id
     * of -1 skips that binding and leaves whatever the unit already holds.
     */
    public void onDraw(int textureId, int layerTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        FloatBuffer secondaryTextureBuffer = getLayer().textureView.getTextureBuffer();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        secondaryTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, secondaryTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(mOverlayTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        if (layerTextureId != -1) {
            GLES20.glActiveTexture(layerTexturePositions);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layerTextureId);
            GLES20.glUniform1i(layerTextureUniformLocations, layerTextureIndex);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(mOverlayTextureTarget, 0);
    }

    /**
     * Same draw, but the caller supplies the overlay coordinates instead of reading them from the
     * layer, so this overload works without an attached layer.
     */
    public void onDraw(int textureId, int layerTextureId, FloatBuffer cubeBuffer, FloatBuffer overlayTextureBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        overlayTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, overlayTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(mOverlayTextureTarget, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        if (layerTextureId != -1) {
            GLES20.glActiveTexture(layerTexturePositions);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layerTextureId);
            GLES20.glUniform1i(layerTextureUniformLocations, layerTextureIndex);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(mOverlayTextureTarget, 0);
    }

    public int getRotation() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    public interface LayerGeneratedListener {
        void onLayerGenerated(VideoLayer selected);
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getHeight() {
        return mBitmapHeight;
    }

    public int getWidth() {
        return mBitmapWidth;
    }

    private MatOfPoint2f srcPoints;

    /**
     * Pushes the values that updateArrays last cached into the shader.
     */
    public void updatePerspectiveTexture() {
        setFloat(mBlendModeUniformLocation, blendMode);
        setFloat(mTransparencyModeUniformLocation, transparency);
        setFloat(mOverlayerTransparencyModeUniformLocation, overlayTransparency);
        setFloatArray(mTransformTextureUniformLocation, perspectiveArray);
    }

    /**
     * The second argument goes to overlayTransparency, the grey-level threshold, and the third
     * goes to opacity, so callers must keep that order.
     */
    public void updatePerspectiveTexture(float blendMode, float mOverlayerTransparencyMode, float mTransparencyMode, float[] fArray) {
        setFloat(mBlendModeUniformLocation, blendMode);
        setFloat(mTransparencyModeUniformLocation, mTransparencyMode);
        setFloat(mOverlayerTransparencyModeUniformLocation, mOverlayerTransparencyMode);
        setFloatArray(mTransformTextureUniformLocation, fArray);
    }

    public VideoLayer getLayer() {
        return mLayer;
    }

    public VideoLayer setLayer(VideoLayer mLayer) {
        this.mLayer = mLayer;
        return mLayer;
    }

    @Override
    public void updateTexImage() {
        if (isOverlayAdded()) {
            this.mLayer.mSurfaceTexture.updateTexImage();
        }
    }

    /**
     * True only for an attached layer that has a non-empty path and a selected index of 0 or more.
     */
    public boolean isOverlayAdded() {
        return mLayer != null && !TextUtils.isEmpty(mLayer.mVideoPath) && mLayer.mSelectedIndex > -1;
    }

    /**
     * Runs queued work, such as that from addOverlayLayer, without drawing.
     */
    public void runPendingTasks() {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
    }

    /**
     * Solves the homography that maps the four quad corners to the unit-square corners, so the
     * shader turns a coordinate inside the quad into the matching overlay coordinate. For a quad
     * spanning x 0.25 to 0.75, x 0.5 maps to 0.5 and x 0.25 maps to 0. Entries are copied
     * row-major at index row*3+column, and the native matrices are released afterwards.
     */
    public void updatePerspectiveArray(TextureView textureView) {

        MatOfPoint2f dstPoints = new MatOfPoint2f(textureView.getPtArray().get(0), textureView.getPtArray().get(1),
                textureView.getPtArray().get(2), textureView.getPtArray().get(3));
        Mat transformMatrix = Imgproc.getPerspectiveTransform(dstPoints, srcPoints);
        for (int i = 0; i < transformMatrix.rows(); i++) {
            int m = i * 3;
            for (int n = 0; n < transformMatrix.cols(); n++) {
                double[] xa = transformMatrix.get(i, n);
                if (xa != null && xa.length > 0) {
                    perspectiveArray[m + n] = (float) xa[0];
                }
            }
        }

        dstPoints.release();
        transformMatrix.release();
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * Reads the current corners, blend code, opacity and strength from the layer; call it before
     * updatePerspectiveTexture() so the values pushed are current.
     */
    public void updateArrays(VideoLayer selected) {
        updatePerspectiveArray(selected.textureView);
        blendMode = selected.blendMode;
        transparency = selected.getTransparency();
        overlayTransparency = selected.mStrength;
    }

    public void updateLayer() {
        // Does nothing when no layer is attached.
        if (mLayer != null) {
            updateArrays(getLayer());
            updatePerspectiveTexture();
        }
    }
}
