/*
 * Builds a horizontal list of animation modes for a layer, tracks the selected mode and holds
 * premium modes behind a purchase dialog. This object is the IAddListItemView given to the
 * adapter, so it supplies row holders and binds each row from mArrayList. A tap reaches onClick,
 * which reads the row index from the tag and calls performFilterClick. That method updates
 * animationMode and position and informs the OnFilterClickListener, which must be set before any
 * tap. getPopulatedView creates the adapter, so it must run before any click; it also registers
 * with the event bus, which unregister undoes.
 */
package com.brinoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.anim.CustomAnim;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.models.Filters;
import com.brinoto.util.Events;
import com.brinoto.util.FilterCreater;
import com.brinoto.util.FontUtils;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HorizAnimationView implements View.OnClickListener,Interfaces.IAddListItemView {

    /**
     * List index of the last committed selection; the purchase dialog reports this entry back when
     * the user stays non-premium.
     */
    private int position;
    private View view;
    private float mSpeed;

    /**
     * Position of the currently selected animation mode
     */
    private int animationMode = 0;
    private float mTilt;
    /**
     * Mode value requested by filter ID at construction; -1 means none, and it is reset to 0 once
     * applied in getPopulatedView.
     */
    private int inAppAnimationMode = -1;

    private BaseActivity mContext;
    private Interfaces.OnFilterClickListener onFilterClickListener;
    private BrinoToRangeSeekbar.OnRangeChangedListener onSeekBarChangeListener;
    private BrinoToRangeSeekbar.OnRangeChangedListener onTiltListener;
    private ArrayList<Filters.Filter> mArrayList;
    private RecyclerView mRecyclerView;
    private HorizOverlayView.ILayerView mLayerView;
    private BrinotoRecyclerAdapter mRecyclerAdapter;
    private GoProWarningDialog goProWarningDialog;


    public HorizAnimationView(Context pContext, HorizOverlayView.ILayerView layerView, String filterId) {
        super();
        mContext = (BaseActivity) pContext;
        mLayerView = layerView;
        mArrayList = FilterCreater.getAnimationModes(mContext).getFilterList();
        if (!TextUtils.isEmpty(filterId)) {
            // This stores the mode's position value, not a list index; getPositionByMode converts
            // it later.
            inAppAnimationMode = FilterCreater.getFilterAnimationTypeByID(filterId).getPosition();
        }
    }

    /**
     * Maps a mode value to its list index, stopping at the first match; it returns 0 when nothing
     * matches, so the first entry is chosen.
     */
    private int getPositionByMode(int inAppAnimationMode) {
        int pos = 0;
        for (Filters.Filter filter : mArrayList) {
            if (filter.getType().getPosition() == inAppAnimationMode) {
                pos = mArrayList.indexOf(filter);
                break;
            }
        }
        return pos;
    }

    /**
     * True only for a premium mode while the user lacks premium, meaning the mode is locked.
     */
    private boolean isPremium(Filters.Filter filter) {
        if (filter.isPremium() && !LoginManager.getInstance().isPremium())
            return true;
        else
            return false;

    }

    private void performFilterClick(final Filters.Filter filter, int position) {
        // Tapping the mode already selected does nothing; animationMode holds mode values, which
        // are compared against the type's position value.
        if (filter.getType().getPosition() != animationMode) {
            if (isPremium(filter)) {
                showGoPremiumDialog(filter);
                hideSlider();
                // The locked mode is still passed to the listener, but animationMode and position
                // stay unchanged, so the list keeps marking the previous mode until the dialog
                // closes.
                onFilterClickListener.onFilterClick(mArrayList.get(position));
                return;
            }else {
                this.position = position;
                hideSlider();
                animationMode = filter.getType().getPosition();
                onFilterClickListener.onFilterClick(mArrayList.get(position));
                // Rebinding all rows moves the selected state to the new mode.
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showGoPremiumDialog(final Filters.Filter filter) {
        goProWarningDialog = new GoProWarningDialog(mContext);
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // If the user is still not premium, the previously committed entry is sent again,
                // undoing the locked mode passed on the tap; if the user is now premium, the
                // locked mode becomes the committed one.
                if (!LoginManager.getInstance().isPremium()) {
                    onFilterClickListener.onFilterClick(mArrayList.get(position));
                } else {
                    animationMode = filter.getType().getPosition();
                    position = mArrayList.indexOf(filter);
                }
                // Rows are rebound on both branches, refreshing the selection and the PRO badges.
                mRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_anim_listing, parent, false);
        // One listener serves all rows; onClick finds the row through the index tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        // This is the inner FilterViewHolder, which shadows the top-level class of the same name
        // in this package.
        FilterViewHolder filterViewHolder = new FilterViewHolder(view);
        filterViewHolder.titleFilter.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
        return filterViewHolder;
    }

    public View getPopulatedView(int pAnimationMode) {
        // The caller's mode becomes the selected one, which onBindViewHolder marks.
        animationMode = pAnimationMode;
        LinearLayout sourceSliderLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sourceSliderLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rlParams.gravity = Gravity.CENTER_VERTICAL;
        sourceSliderLinearLayout.setLayoutParams(rlParams);
        sourceSliderLinearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));

        mRecyclerView = new RecyclerView(mContext);
        // A 1 dp padding, converted to pixels for the screen density.
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerAdapter = new BrinotoRecyclerAdapter();
        mRecyclerAdapter.setParamaters(mArrayList.size(), this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        sourceSliderLinearLayout.addView(mRecyclerView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mRecyclerView.setLayoutParams(layoutParams);
        // Scrolls using the layer's animation mode as the adapter position.
        mRecyclerView.scrollToPosition(mLayerView.getAnimationMode());
        BrinotoEventBus.getDefault().register(this);

        // After a 150 ms delay on the calling thread's Looper, a mode requested by ID is applied
        // as if tapped; values of 0 or below skip it, and resetting to 0 makes it run only once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inAppAnimationMode > 0) {
                    int pos = getPositionByMode(inAppAnimationMode);
                    performFilterClick(mArrayList.get(pos),pos);
                    inAppAnimationMode = 0;
                }
            }
        },150);

        return sourceSliderLinearLayout;
    }

    /**
     * This method hides the slider of the layer's fragment.
     */
    public void hideSlider() {
        CustomAnim.hideSlider2(mLayerView.getFragment());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        Filters.Filter filter = mArrayList.get(position);
        filterViewHolder.filterImage.setImageResource(filter.getDrawable());

        filterViewHolder.titleFilter.setText(filter.getName());
        // The row for the current mode is marked selected and every other row is cleared, since
        // recycled rows may carry a stale state.
        if (animationMode == filter.getType().getPosition()) {
            filterViewHolder.itemView.setSelected(true);
        } else {
            filterViewHolder.itemView.setSelected(false);
        }
        // The PRO badge shows only on locked modes and is hidden otherwise, for the same recycling
        // reason.
        if(isPremium(filter)){
            filterViewHolder.textPro.setVisibility(View.VISIBLE);
        }else{
            filterViewHolder.textPro.setVisibility(View.GONE);
        }
        // The index stored here is what onClick reads back.
        filterViewHolder.itemView.setTag(position);
    }


    /**
     * To apply animation on image
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        performFilterClick(mArrayList.get(position),position);
    }

    /**
     * Runs on the main thread after a purchase, rebinding rows so that badges reflect the new
     * status and closing any open premium dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent event) {
        if (mRecyclerAdapter != null)
            mRecyclerAdapter.notifyDataSetChanged();
        if (goProWarningDialog != null && goProWarningDialog.isShowing())
            goProWarningDialog.dismiss();
    }

    /**
     * Same refresh as purchaseFinished, for callers outside the event bus.
     */
    public void refresh(){
        if (mRecyclerAdapter != null)
            mRecyclerAdapter.notifyDataSetChanged();
        if (goProWarningDialog != null && goProWarningDialog.isShowing())
            goProWarningDialog.dismiss();
    }

    public void setOnFilterClickListener(Interfaces.OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public void setSeekBarChangeListener(BrinoToRangeSeekbar.OnRangeChangedListener listener) {
        onSeekBarChangeListener = listener;
    }

    public void setSpeed(int pSpeed) {
        // Converts a 1-based speed to 0-based: 3 becomes 2, while 0 or any negative value becomes
        // 0.
        mSpeed = pSpeed > 0 ? pSpeed - 1 : 0;
    }

    public void setTilt(float pTilt) {
        mTilt = pTilt;
    }

    public void setTiltListener(BrinoToRangeSeekbar.OnRangeChangedListener tiltSeekBarChangeListener) {
        onTiltListener = tiltSeekBarChangeListener;
    }

    public void unregister() {
        BrinotoEventBus.getDefault().unregister(this);
    }

    /**
     * Inner, not static, so it can reach mContext for fonts; row views are looked up once here.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ImageView filterImage;
        private TextView titleFilter;
        private TextView textPro;

        public FilterViewHolder(View v) {
            super(v);
            filterImage = v.findViewById(R.id.imgFilter);
            titleFilter = v.findViewById(R.id.titleFilter);
            textPro = v.findViewById(R.id.textPro);
            // The font is applied to the title and the PRO text together, and only when the row
            // has a title.
            if (titleFilter != null) {
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleFilter,textPro);
            }

        }
    }

}
