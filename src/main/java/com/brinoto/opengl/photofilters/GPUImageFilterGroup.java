package com.brinoto.opengl.photofilters;

import android.opengl.GLES20;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Runs its filters one after the other, each on the previous one's output. Drawing is handed to
 * the library's group: this group gives it the merged list of its filters, with the filters of
 * nested groups in their place (as the library merges its own groups); a nested group's own
 * set-up (initialisation, size changes) still runs. The merged list is re-read before each draw,
 * so filters added or replaced after initialisation are initialised, sized and drawn (and the
 * ones dropped are destroyed).
 * <p>
 * {@link #enableRescale()} makes the effects work on the image rather than on the view: the
 * image first fills the intermediate frame buffers, the filters run over it, and only the last
 * pass scales it into the caller's quad (letterbox, zoom). That last pass also draws into the
 * frame buffer that was bound when the group started, so such a group can render into a
 * frame buffer of its caller's.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /** The library's full-screen quad. */
    private static final float[] FULL_CUBE = jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE;

    protected List<GPUImageFilter> mFilters;

    private boolean mRescale;
    private jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup mChain;
    private List<GPUImageFilter> mChainLeaves = new ArrayList<>();
    private boolean mChainSizeDirty = true;
    private final FloatBuffer mFullCube;
    private RescaleFilter mRescaleFilter;

    public GPUImageFilterGroup() {
        this(null);
    }

    /**
     * A group of the given filters (null for none); the list is used as is.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        super();
        mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
        mFullCube = OpenGlUtils.floatBuffer(FULL_CUBE);
    }

    /**
     * Appends a filter (null is ignored).
     */
    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    /**
     * Lets the effects run on the image itself and scales only the result into the view (see the
     * class comment).
     */
    public void enableRescale() {
        mRescale = true;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.ifNeedInit();
        }
        mChainSizeDirty = true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The chain's frame buffers are made when this group draws: a nested group never does.
        mChainSizeDirty = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        List<GPUImageFilter> leaves = new ArrayList<>();
        collectLeaves(leaves);
        if (mChain == null || !leaves.equals(mChainLeaves)) {
            rebuildChain(leaves);
        }
        if (mChainSizeDirty && mOutputWidth > 0 && mOutputHeight > 0) {
            mChain.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            mChainSizeDirty = false;
        }
        if (mRescale) {
            int[] target = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
            mRescaleFilter.setTarget(target[0], cubeBuffer);
            mFullCube.position(0);
            mChain.onDraw(textureId, mFullCube, textureBuffer);
        } else {
            mChain.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        if (mChain != null) {
            mChain.getFilters().clear();
            mChain.destroy();
            mChain = null;
        }
        if (mRescaleFilter != null) {
            mRescaleFilter.destroy();
        }
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        mChainLeaves = new ArrayList<>();
        super.onDestroy();
    }

    /**
     * The filters this group draws, nested groups replaced by theirs.
     */
    private void collectLeaves(List<GPUImageFilter> leaves) {
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).collectLeaves(leaves);
            } else {
                leaves.add(filter);
            }
        }
    }

    /**
     * Hands the new list to a new library group: new filters are initialised, dropped ones
     * destroyed, the old group's frame buffers freed (not its filters).
     */
    private void rebuildChain(List<GPUImageFilter> leaves) {
        IdentityHashMap<GPUImageFilter, Boolean> kept = new IdentityHashMap<>();
        for (GPUImageFilter leaf : leaves) {
            kept.put(leaf, Boolean.TRUE);
        }
        for (GPUImageFilter old : mChainLeaves) {
            if (!kept.containsKey(old)) {
                old.destroy();
            }
        }
        if (mChain != null) {
            mChain.getFilters().clear();
            mChain.destroy();
        }
        List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> chain = new ArrayList<>();
        for (GPUImageFilter leaf : leaves) {
            leaf.ifNeedInit();
            chain.add(leaf);
        }
        if (leaves.isEmpty()) {
            chain.add(new GPUImageFilter());
        }
        if (mRescale) {
            if (mRescaleFilter == null) {
                mRescaleFilter = new RescaleFilter();
            }
            chain.add(mRescaleFilter);
        }
        mChain = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup(chain);
        mChain.ifNeedInit();
        mChainLeaves = leaves;
        mChainSizeDirty = true;
    }

    /**
     * Last pass of a rescaling group: draws the result into the caller's frame buffer and quad.
     */
    private static final class RescaleFilter extends GPUImageFilter {
        private int mTarget;
        private FloatBuffer mCube;

        void setTarget(int framebuffer, FloatBuffer cube) {
            mTarget = framebuffer;
            mCube = cube;
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTarget);
            FloatBuffer cube = mCube != null ? mCube : cubeBuffer;
            cube.position(0);
            super.onDraw(textureId, cube, textureBuffer);
        }
    }
}
