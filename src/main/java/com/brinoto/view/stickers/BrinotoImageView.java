/*
 * Image view that hands all image loading to its hosting AppBaseActivity, escaping spaces in URLs
 * first. By default it measures as a square, with the height taken from the width constraint. A
 * styled attribute can turn the square behaviour off.
 */
package com.brinoto.view.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.UrlTypes;
import com.brinoto.R;
import com.brinoto.activities.AppBaseActivity;

public class BrinotoImageView extends AppCompatImageView {
    protected AppBaseActivity mContext;
    private boolean isSquareImage = true;
    private UrlTypes.TYPE type;

    public BrinotoImageView(Context context) {
        super(context);
        init(context, null);
    }

    public BrinotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrinotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The context must be an AppBaseActivity, or this cast throws ClassCastException.
        mContext = (AppBaseActivity) context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrossFade, 0, 0);
            // index of the square-image flag within the CrossFade attributes
            isSquareImage = typedArray.getBoolean(10, true);
            // When the attribute is absent the default of true keeps the view square. The
            // TypedArray must not be read after it is recycled.
            typedArray.recycle();
        }
    }

    public void bindImage(String imageUrl, int placeHolderId) {
        // Only spaces are escaped: "my sticker.png" becomes "my%20sticker.png", and all other
        // characters pass through unchanged.
        String cdnBasePath = imageUrl.replace(" ", "%20");
        mContext.bindImage(this,cdnBasePath , placeHolderId);
    }

    public void bindImageRoundedCorners(String imageUrl) {
        String cdnBasePath = imageUrl.replace(" ", "%20");
        mContext.bindImageRoundedCorners(this,cdnBasePath);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice measures the height under the same constraint as the width.
        if (this.isSquareImage) super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setType(UrlTypes.TYPE type) {
        this.type = type;
    }

    public void bindImage(int resId) {
        mContext.bindResourceImage(this, resId);
    }
}
