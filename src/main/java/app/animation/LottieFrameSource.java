/*
 * Loads a Lottie animation from an app raw resource (a path of the form "raw:name") or from a JSON
 * file, sets it to loop, and stretches its speed so one loop fills a window of 1, 2, 4 or 8
 * seconds. It then renders chosen frames into square bitmaps. Loading is synchronous and happens
 * in the constructor. getFrameAtIndex, getFrameAtTime and drawableToBitmap all render the one
 * shared LottieDrawable by setting its frame or bounds and then drawing it, so concurrent
 * rendering calls would interfere. While the animation plays, each animator update renders the
 * current frame and passes it to the listener with the id from setFrameId.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.brinoto.application.BaseApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.util.Utils;

import app.audio.media.time.Duration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public class LottieFrameSource extends AnimationPlayerBase {

    /**
     * Created up front so every method has a drawable to call even when loading fails.
     */
    private LottieDrawable drawable = new LottieDrawable();
    private float scale = 1f;
    /**
     * Passed to the listener with each rendered frame; null until setFrameId is called.
     */
    private UUID frameId;
    /**
     * Edge length, in pixels, of the square bitmaps that drawFrame produces.
     */
    private int targetSize = Utils.maxHeightSupport;
    /**
     * Composition length in milliseconds, or 0 when loading failed.
     */
    private float duration;

    public LottieFrameSource(String path, final Interfaces.FrameLoadedListener listener) {
        LottieComposition composition = null;

        if (path.startsWith("raw:")) {
            // Keeps only the text after the prefix, which is looked up as a raw resource name.
            String req = path.split("raw:")[1];

            Context ctx = BaseApplication.getInstance();
            int id = ctx.getResources().getIdentifier(req, "raw", ctx.getPackageName());

            // getValue holds the parsed composition, or null when parsing failed, which the null
            // check below handles.
            LottieResult<LottieComposition> fileComp = LottieCompositionFactory.fromRawResSync(ctx, id);
            composition = fileComp.getValue();
        } else {
            File json = new File(path);
            try {
                // The path doubles as the cache key for the parsed composition.
                LottieResult<LottieComposition> fileComp = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(json), path);
                composition = fileComp.getValue();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // If loading failed, drawable stays empty (it draws nothing) and no other setup happens.
        if (composition != null) {
            drawable.setRepeatCount(-1);
            drawable.setComposition(composition);

            // Each animator tick allocates a new bitmap at the drawable's intrinsic size, because
            // a LottieDrawable is not a BitmapDrawable.
            drawable.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (listener != null) {
                        Bitmap bitmap = drawableToBitmap(drawable);
                        listener.onFrameLoaded(frameId, bitmap);
                    }
                }
            });


            duration = drawable.getComposition().getDuration();
            // Picks the smallest window that leaves the speed at 1.5 or below: 1200 ms maps to
            // 1000 (speed 1.2), and 1600 ms maps to 2000 (speed 0.8).
            if (duration <= 1500)
                frameDurationMs = 1000;
            else if (duration < 3000)
                frameDurationMs = 2000;
            else if (duration < 6000)
                frameDurationMs = 4000;
            else
                frameDurationMs = 8000;

            // At this speed one loop lasts exactly frameDurationMs, for example 2500 ms in a 2000
            // ms window plays at 1.25.
            drawable.setSpeed(duration / frameDurationMs);

            // scale is still 1 here, so the intrinsic width is the composition's own width.
            setTargetWidth(targetSize);
        }
    }

    /**
     * With an fps set (setFrame), index counts output frames at that rate, played as the preview
     * plays them: stretched to the playback window and looping. Example: fps 15, a 3000 ms
     * animation at 30 frames/s in a 4000 ms window (speed 0.75): index 20 is 1333 ms of output, so
     * 1000 ms of animation, frame 30. Without an fps, index is the animation's own frame.
     */
    @Override
    public Bitmap getFrameAtIndex(int index) {
        LottieComposition composition = drawable.getComposition();
        // With no fps, or with no composition, the index is used directly as a frame number.
        if (fps <= 0 || composition == null) {
            return drawFrame(index);
        }
        // Output milliseconds times speed gives animation milliseconds, and the modulo wraps the
        // result into one loop.
        float animationMs = (index * 1000f / fps * drawable.getSpeed()) % composition.getDuration();
        // Frame numbers start at the composition's start frame, so the offset is added after
        // converting milliseconds to frames.
        return drawFrame((int) (composition.getStartFrame() + animationMs * composition.getFrameRate() / 1000f));
    }

    /** Renders the animation's frame number frame into a new targetSize square bitmap. */
    private Bitmap drawFrame(int frame) {
        drawable.setFrame(frame);
        // The bitmap is square whatever the animation's aspect ratio, and the drawable's scale
        // decides how much of it is filled.
        Bitmap bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean isPlaying() {
        return drawable.isAnimating();
    }

    /**
     * pause and stop make the same call, and release and reset both cancel the animation.
     */
    @Override
    public void pause() {
        drawable.stop();
    }

    @Override
    public void release() {
        drawable.cancelAnimation();
    }

    @Override
    public void reset() {
        drawable.cancelAnimation();
    }

    @Override
    public void start() {
        drawable.playAnimation();
    }

    @Override
    public void stop() {
        drawable.stop();
    }

    public void setFrameId(UUID frameId) {
        this.frameId = frameId;
    }

    public void setTargetWidth(int width) {
        // The float cast avoids integer division; for example, an intrinsic width of 512 and a
        // width of 1024 give a scale of 2.
        scale = (float) width / drawable.getIntrinsicWidth();
        drawable.setScale(scale);
    }

    /**
     * Uses the animation's own timing, not the playback-window speed that getFrameAtIndex applies;
     * with no composition it renders frame 0.
     */
    public Bitmap getFrameAtTime(Duration time) {

        int frame = 0;

        if (drawable.getComposition() != null) {
            float frames = drawable.getComposition().getDurationFrames();
            drawable.getComposition().getEndFrame();

            drawable.getMinFrame();

            float duration = drawable.getComposition().getDuration();
            float elapsed = time.toMillis();

            // loop times past the end of the animation
            if (elapsed > duration)
                elapsed %= duration;

            // Frame is the elapsed share of the duration times the frame count: 90 frames over
            // 3000 ms at 4000 ms wraps to 1000 ms, which gives frame 30.
            frame = (int) (frames * elapsed / duration);
        }

        return drawFrame(frame);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable's own bitmap is returned as is, with no new bitmap allocated.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size still yields a usable 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Overwrites the drawable's bounds so it draws across the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public float getDuration() {
        return duration;
    }
}
