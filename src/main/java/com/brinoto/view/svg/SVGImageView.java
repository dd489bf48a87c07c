/*
 * An image view that clips what it draws to a rounded rectangle, and tries to load drawable
 * resources as vector drawables before falling back to the parent's loader. When inflated from
 * XML, the corner radius comes from the RoundedCornerImageView styleable; when built in code, it
 * comes from a dimension resource. Non-empty URL strings are passed to the parent's
 * bindImageRoundedCorners.
 */
package com.brinoto.view.svg;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.util.Utils;
import com.brinoto.view.stickers.BrinotoImageView;

public class SVGImageView extends BrinotoImageView {

    /**
     * Radius in pixels, used as both the x and y radius of the clip path; it stays 0 until a
     * constructor sets it.
     */
    private int mCornerRadius = 0;

    public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, 0, 0);
            // Index 0 is the first attribute of the styleable, and 2 px is used when that
            // attribute is absent.
            mCornerRadius = typedArray.getDimensionPixelSize(0, 2);// default 2px
            typedArray.recycle();
        }
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, 0, 0);
            mCornerRadius = typedArray.getDimensionPixelSize(0, 2);// default 2px
            typedArray.recycle();
        }
    }

    public SVGImageView(Context context) {
        super(context);
        // With no attribute set, the radius comes from a dimension resource that has already been
        // converted to pixels.
        mCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.corner_radius_2dp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets the clip be undone once the children have drawn.
        int saveCount = canvas.save();
        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // When Utils.hasPie() is false, the path first replaces the clip region, and the clipPath
        // call that follows then intersects with the same path.
        if (!Utils.hasPie()) {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setImageResource(int resId) {

        try {
            // wrap and mutate give this view a drawable with its own state, so changes made
            // through it are not shared with other users of the resource.
            super.setImageDrawable(DrawableCompat.wrap(VectorDrawableCompat.create(BaseApplication.getInstance().getResources(), resId, null)).mutate());
        } catch (Resources.NotFoundException e) {
            // Resource IDs that VectorDrawableCompat cannot find go through the parent's normal
            // loading.
            super.setImageResource(resId);
        }
    }

    public void setImageURI(String url) {
        // A null or empty URL is ignored, and the current image stays.
        if (!TextUtils.isEmpty(url)) {
            bindImageRoundedCorners(url);
        }
    }
}
