package com.brinoto.opengl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GPUImage's view: a GLSurfaceView showing a bitmap through a filter.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
