package com.brinoto.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the editor the way a user does: opens it, picks tools, draws strokes on the photo. */
final class EditorDriver {

    final BrinotoActivity activity;
    final EditFragment fragment;
    /** The editor's RippleOverlayView and the mask view on the photo that takes the touches. */
    final View overlay;
    final View touchTarget;

    private EditorDriver(BrinotoActivity activity) throws Exception {
        this.activity = activity;
        idle(400);
        fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        overlay = find(activity.getWindow().getDecorView(), "RippleOverlayView");
        touchTarget = (View) field(overlay, "mRippleMaskView");
        // The photo reaches the motion filter on the editor's worker thread before a finger can
        // touch it.
        ((ExecutorService) field(overlay, "mExecutor")).submit(() -> { }).get();
    }

    /** Opens BrinotoActivity with the intent the app builds (the photo in the application state). */
    static EditorDriver open(Intent intent) throws Exception {
        return new EditorDriver(Robolectric.buildActivity(BrinotoActivity.class, intent).setup().visible().get());
    }

    /** A 320x240 photo with a colour gradient. */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                photo.setPixel(x, y, 0xFF000000 | (x << 16) | (y << 8) | 0x40);
            }
        }
        return photo;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper until done holds or about a minute passes (for worker threads, which
     * may also wait on the looper, as an export's decoded frames do).
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 12000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps tool tag of the bottom tool strip, then the item at index of the panel it opens. */
    void pickTool(int tag, int item) {
        ViewGroup tools = activity.getBottomToolbar();
        tools.findViewWithTag(tag).performClick();
        idle(0);
        pickItem(item);
    }

    /** Taps the item at index of the open tool panel. */
    void pickItem(int item) {
        find(activity.getBottomToolbarSlider(), "UiControlTools").findViewById(item).performClick();
    }

    /** One finger stroke from (x0,y0) to (x1,y1) on the photo. */
    void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touchTarget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            touchTarget.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        touchTarget.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static View find(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
