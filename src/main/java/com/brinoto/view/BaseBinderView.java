/*
 * Provides a LinearLayout base for views that act as RecyclerView binders: onCreateHolder and
 * onBindViewHolder are empty hooks here, and getTypeId reports layoutId, which subclasses set, as
 * the view type. The three constructors funnel into the last one, which caches the context, the
 * application object and the LayoutInflater that getNewView relies on. The collection, screen
 * title and deep title are plain holders that callers set and read back.
 */
package com.brinoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.application.BrinoToApplication;

import java.util.ArrayList;

public class BaseBinderView extends LinearLayout {

    protected int layoutId;
    protected Context mContext;
    private String screenTitle;
    protected LayoutInflater mInflater = null;

    protected BrinoToApplication mAppState;

    private ArrayList<?> mCollection;
    private String mDeepTitle;


    public ArrayList<?> getCollection() {
        return mCollection;
    }

    public String getDeepTitle() {
        return mDeepTitle;
    }

    /**
     * Inflates without attaching: the parent, or this view when parent is null, only supplies
     * layout params for the new root, so the caller must add the returned view itself.
     */
    protected View getNewView(int layoutResId, ViewGroup parent) {
        if (parent != null) {
            return mInflater.inflate(layoutResId, parent, false);
        }
        return mInflater.inflate(layoutResId, this, false);
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    /**
     * Returns 0 until a subclass assigns layoutId, since nothing in this class sets it.
     */
    public int getTypeId() {
        return layoutId;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object data, boolean smoothScroll) {

    }

    /**
     * RecyclerView does not accept a null holder, so any subclass used to create holders has to
     * override this default.
     */
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return null;
    }


    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        //Do nothing by default
    }

    public void setCollection(ArrayList<?> mCollection) {
        this.mCollection = mCollection;
    }

    public void setDeepTitle(String mDeepTitle) {
        this.mDeepTitle = mDeepTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public BaseBinderView(Context context) {
        this(context, null);
    }

    public BaseBinderView(Context context, AttributeSet attr) {
        this(context, attr, 0);

    }

    public BaseBinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        // The application context must be a BrinoToApplication, or this cast throws
        // ClassCastException.
        mAppState = (BrinoToApplication) mContext.getApplicationContext();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


}
