/*
 * Shows a horizontal RecyclerView of filters and renders each row's thumbnail by running that
 * row's GPU filter over one shared, scaled-down copy of the source bitmap. Callers set the filter
 * list, the IAddListItemView and the thumbnail logic, then call getPopulatedView(Bitmap), which
 * builds the thumbnail source and the adapter. getThumb hands rendering to ThumbCreater and asks
 * OnThumbGenerationLogic for the filter of the row's type. The result is shown only if the
 * recycled row still holds that filter. performInAppSelection replays a selection by filter ID
 * through a click listener.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.features.BaseFilter;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.ThumbCreater;
import com.brinoto.models.Filters;
import com.brinoto.opengl.GPUImage;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUImageView;
import com.brinoto.util.FilterCreater;

/**
 *
 * Custom view class to display gpuFilter list and apply filter on each list item's thumbnail.
 *
 */
public class FilterHorizScrollView extends BaseView {


    private Context mContext;
    private GPUImageView mGPUImageView;

    private RecyclerView mRecyclerView;
    private Interfaces.IAddListItemView mAddListItem;

    private LayoutInflater mInflater;
    private View mViewReference;
    private Filters mFilters;
    /**
     * Thumbnail width in pixels, read from a dimension resource; the height is derived from the
     * source's aspect ratio.
     */
    private int mFilterThumbSize;
    /**
     * Scaled source shared by every thumbnail render; it is set in getPopulatedView(Bitmap) and
     * read by each background render in getThumb, so that call must come first.
     */
    private Bitmap mThumbBitmap;

    private OnThumbGenerationLogic onThumbGenerationLogic;
    private ThumbCreater mThumbCreater;

    private BaseFilter.FilterType mFilterType;
    private GPUImageFilter mGpuImageFilter;

    private ThumbCreater.OnThumbGeneratedListener onThumbGeneratedListener;

    private BrinotoRecyclerAdapter mAdapter;
    private BaseFilter.FilterType selectedFilterType;


    public FilterHorizScrollView(Context context, BaseFragment fragment) {
        this(context, fragment, null);
    }

    public FilterHorizScrollView(Context context, BaseFragment fragment, AttributeSet attrs) {
        this(context, fragment, attrs, 0);
    }

    public FilterHorizScrollView(Context context, BaseFragment fragment, AttributeSet attrs,
                                 int defStyle) {
        super(context, fragment, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to it and returns this view itself,
        // so mViewReference is the object handed back to callers.
        mViewReference = mInflater.inflate(R.layout.tool_gpu_filter, this);

        mRecyclerView = mViewReference.findViewById(R.id.recyclerView);
        mFilterThumbSize = getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);

        mThumbCreater = new ThumbCreater();
        // One ThumbCreater serves all rows for the life of this view and is initialised once here.
        mThumbCreater.init();
    }

    /**
     * Set up this scroll view to work with {@link com.brinoto.adapter.BrinotoRecyclerAdapter}
     */
    private void prepareHorScrollView() {
        mAdapter = new BrinotoRecyclerAdapter();
        // The item count comes from the filter list, while row creation and binding are left to
        // the supplied IAddListItemView.
        mAdapter.setParamaters(mFilters.getFilterList().size(), mAddListItem);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setImageToThumb(ImageView image, Bitmap thumbBitmap) {
        image.setImageBitmap(thumbBitmap);
    }

    public View getPopulatedView(Bitmap bitmap) {

        // The list must be set through setFilterList first, since prepareHorScrollView reads its
        // size.
        if (mFilters == null) {
            throw new NullPointerException("Filters can not be empty");
        }

        // The height keeps the source's aspect ratio at the fixed width: an 800x600 bitmap gives a
        // ratio of 1.333, so a 120 px width yields a 90 px height after truncation to int.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int dstHeight = (int) (mFilterThumbSize / ratio);

        // extractThumbnail scales and centre-crops the source to exactly these dimensions.
        mThumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, mFilterThumbSize, dstHeight);
        prepareHorScrollView();
        return mViewReference;
    }

    public void getThumb(final RecyclerView.ViewHolder pConvertView, final Filters.Filter filter) {

        mThumbCreater.getThumb(filter, new ThumbCreater.OnThumbGeneratedListener() {
            @Override
            public Bitmap onThumbGenerationInBackground() {
                GPUImage gpuImage = new GPUImage(mContext);
                gpuImage.setImage(mThumbBitmap);
                GPUImageFilter thumbFilter = null;

                // Without a logic object the filter stays null and is passed as-is to the
                // GPUImage.
                if (onThumbGenerationLogic != null) {
                    thumbFilter = onThumbGenerationLogic
                            .onBackgroundThumbLogic(filter.getType());
                }
                gpuImage.setFilter(thumbFilter);

                Bitmap thumbBitmap = null;
                // A rendering failure is printed and yields a null bitmap instead of propagating.
                try {
                    thumbBitmap = gpuImage.getBitmapWithFilterApplied();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return thumbBitmap;
            }

            @Override
            public void onThumbGenerated(BaseFilter.FilterType pFilterType, Bitmap pThumbBitmap) {
                // Rows are recycled, so by the time a render finishes this holder may show another
                // filter; comparing the type stored in its tag drops stale results.
                BaseFilter.FilterType convertedFilterType =
                        ((Filters.Filter) pConvertView.itemView.getTag()).getType();
                if (pFilterType == convertedFilterType) {
                    // The holder must be the top-level FilterViewHolder for this cast to succeed.
                    setImageToThumb(((FilterViewHolder) pConvertView).filterImage, pThumbBitmap);
                }
            }
        });
    }

    public void notifyDatasetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void performInAppSelection(String filterID, final View.OnClickListener onClickListener) {

        final BaseFilter.FilterType filterType = FilterCreater.getFilterTypeByID(filterID);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the list is scanned after 150 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                int pos = -1;
                // The loop has no break, so if several entries share the type, the index of the
                // last one is kept; -1 means no match and fires nothing.
                for (Filters.Filter filter : mFilters.getFilterList()) {
                    if (filter.getType() == filterType) {
                        pos = mFilters.getFilterList().indexOf(filter);
                    }
                }
                if (onClickListener != null && pos > 0) {
                    // The chosen filter is carried as the tag of a new, detached View passed to
                    // onClick.
                    View v = new View(mContext);
                    v.setTag(mFilters.getFilterList().get(pos));
                    onClickListener.onClick(v);
                }
            }
        }, 150);
    }

    /**
     * Set the list of filters to be applied
     *
     * @param pFilters
     */
    public void setFilterList(Filters pFilters) {
        mFilters = pFilters;
    }

    public void setGPUImageView(GPUImageView pGPUImageView) {
        mGPUImageView = pGPUImageView;
    }

    public void setIAddListItemView(Interfaces.IAddListItemView pIAddListItemView) {
        mAddListItem = pIAddListItemView;
    }

    public void setOnThumbGenerationListener(ThumbCreater.OnThumbGeneratedListener pListener) {
        onThumbGeneratedListener = pListener;
    }

    /**
     * Set the logic that supplies the filter used for each thumbnail
     *
     * @param pListener
     */
    public void setThumbGenerationLogic(OnThumbGenerationLogic pListener) {
        onThumbGenerationLogic = pListener;
    }


    /**
     * Supplies the GPU filter for a filter type; it is called from the background-render callback
     * in getThumb, once per thumbnail request.
     */
    public interface OnThumbGenerationLogic {
        public GPUImageFilter onBackgroundThumbLogic(BaseFilter.FilterType pFilterType);
    }

    @Override
    public View getPopulatedView() {
        return null;
    }
}
