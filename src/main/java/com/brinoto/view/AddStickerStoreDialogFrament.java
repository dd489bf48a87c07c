/*
 * Shows a picker dialog for stickers or blend overlays. It downloads the item the user taps and
 * passes it on, either to a listener or as a new media source. A horizontal category strip and a
 * three-column item grid share `arrayList`, `childDataList` and `selectedCategory`. Tapping a
 * category copies its items into `childDataList` and resizes or refreshes both adapters.
 * Animated-sticker data is parsed from JSON synchronously in `fetchData`; static stickers and
 * overlays come back from `StickersInventory` through `onResponse` or `onErrorResponse`. Item taps
 * are routed by mode and premium status, and a successful download dismisses the dialog.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.adapter.GridMarginItemDecoration;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.StickerList;
import com.brinoto.util.FontUtils;
import com.brinoto.util.Utils;
import com.brinoto.view.stickers.Sticker;
import com.brinoto.view.stickers.Stickers;
import com.brinoto.view.stickers.StickersInventory;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the Volley success and error listener passed to `StickersInventory`. It is also the
 * click listener for the cancel button, the Static/Animated tabs and each Lottie attribution view.
 */
public class AddStickerStoreDialogFrament extends Dialog
        implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    /**
     * Receives the downloaded bitmap or overlay; it may be null, so both download callbacks check
     * it before use.
     */
    private Interfaces.OnImageSelectedListener onItemSelectedListener;
    private ImageView cancelButton;
    /**
     * Host activity. It supplies the download helpers, image binding, `hideDialog`,
     * `launchProPage` and `isAlive`.
     */
    private BaseActivity mContext;
    private RecyclerView categoryRecyclerView;
    /**
     * Categories from the last successful load. It stays null until one arrives, and a tab switch
     * clears it in place.
     */
    private ArrayList<Stickers> arrayList;
    private RecyclerView itemListRecyclerView;
    private TextView error_message;
    private LinearLayout library_stock_selector;
    private TextView tvStatic;
    private TextView tvAnimated;
    /**
     * Fixed at construction: true for stickers, false for overlays. It picks the title, the
     * visibility of the tab row and the padding.
     */
    private boolean isStricker;
    /**
     * Category whose items fill the grid. It is set to the first category on each load and
     * replaced on a category tap. The overlay premium gate, the item Pro badge and the category
     * highlight all read it.
     */
    private Stickers selectedCategory;
    private BrinotoRecyclerAdapter mAdapter;
    private BrinotoRecyclerAdapter mCategoryAdapter;

    private int screenWidth;
    /**
     * Items of `selectedCategory`. The same list object is cleared and refilled rather than
     * replaced, and the grid adapter count is always its size plus one.
     */
    private ArrayList<Sticker> childDataList = new ArrayList<>();
    /**
     * Starts equal to `isStricker`, so sticker dialogs open in animated mode and overlay dialogs
     * never do. Only the Static/Animated tabs change it afterwards.
     */
    private boolean isAnimatedStricker;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Position comes from the tag set in `onBindViewHolder`.
            int position = (Integer) v.getTag();
            // Animated stickers skip every premium check. Static stickers are gated per item.
            // Overlays are gated on the whole category, so a non-premium user tapping a free item
            // inside a premium overlay category still gets the pro page.
            if (isAnimatedStricker) {
                downloadAnimatedSticker(position);
            } else if (isStricker) {
                Sticker sticker = childDataList.get(position);

                if (LoginManager.getInstance().isPremium()) {
                    downloadSticker(position);
                } else if (sticker.isPremium()) {
                    mContext.launchProPage();
                } else {
                    downloadSticker(position);
                }
            } else {
                if (LoginManager.getInstance().isPremium()) {
                    downloadOverlay(position);
                } else {
                    if (selectedCategory.isPremium()) {
                        mContext.launchProPage();
                    } else {
                        downloadOverlay(position);
                    }
                }
            }
        }
    };

    /**
     * Loads the Lottie file using its URL as both source and cache key. On success, and only if
     * the dialog is still showing, it builds a video media source (type 4) from the cached file,
     * hides the activity's progress dialog and dismisses this picker. On failure it only hides the
     * progress dialog, so the picker stays open.
     */
    private void downloadAnimatedSticker(int position) {
        Sticker sticker = childDataList.get(position);
        LottieTask<LottieComposition> resultLottie = LottieCompositionFactory.fromUrl(mContext, sticker.getThumbUrl(), sticker.getThumbUrl());
        resultLottie.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                if (isShowing()) {
                    Utils.createMediaSource(
                            BaseApplication.getInstance(),
                            Uri.parse(Utils.getLottieCachePath(mContext, sticker.getThumbUrl())),
                            4).setVideo(true);
                    mContext.hideDialog();
                    AddStickerStoreDialogFrament.this.dismiss();
                }
            }
        });
        resultLottie.addFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                mContext.hideDialog();
            }
        });
    }


    public AddStickerStoreDialogFrament(BaseActivity context,
                                        Interfaces.OnImageSelectedListener listener,
                                        boolean isStricker) {
        // `requestWindowFeature` must run before `setContentView`, which Android requires. `init`
        // must run after both, because it looks views up in the inflated content and reads
        // `mContext` and the mode flags.
        super(context, R.style.DialogTheme);
        this.isStricker = isStricker;
        this.isAnimatedStricker = isStricker;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_sticker_dialog_store_fragment_layout);
        mContext = context;
        onItemSelectedListener = listener;
        init();
    }


    /**
     * Created once in `init` behind null checks. They supply view types, holders and binding to
     * the two adapters.
     */
    private Interfaces.IAddListItemView childItemListener;
    private Interfaces.IAddListItemView categoryItemListener;


    /**
     * Blocks repeated overlay downloads. Only the error callback clears it; the success path
     * dismisses the dialog instead.
     */
    private boolean isDownloading = false;

    private void downloadOverlay(int position) {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        // The activity performs the download and reports back through the listener below.
        mContext.downloadOverlay(childDataList.get(position), selectedCategory, new Interfaces.OnVideoDownloadListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mContext.hideDialog();
                isDownloading = false;
            }

            @Override
            public void onVideoDownloaded(String path) {
                // An empty or null path leaves `uri` null. A listener still receives that null,
                // while the fallback branch skips creating a media source.
                Uri uri = null;
                if (!TextUtils.isEmpty(path)) {
                    uri = Uri.parse(path);
                }
                // A given listener gets the overlay and its position. Without one, a media source
                // is created when the path is non-empty.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onOverlaySelected(uri, selectedCategory, position);
                } else if (uri != null) {
                    Utils.createMediaSource(
                            BaseApplication.getInstance(),
                            uri,
                            1);
                }
                mContext.hideDialog();
                AddStickerStoreDialogFrament.this.dismiss();
            }
        });

    }

    /**
     * Download Sticker bitmap
     *
     * @param position
     */
    private void downloadSticker(int position) {
        // Uses the item's non-video URL (`getVideoUrl(false)`). On error only the progress dialog
        // is hidden, leaving the picker open for another try.
        mContext.downloadBitmap(childDataList.get(position).getVideoUrl(false), new Interfaces.OnBitmapRetrieved() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mContext.hideDialog();
            }

            @Override
            public void onSuccessfulResponse(final Bitmap bitmap) {
                // A set listener gets the bitmap; the progress dialog is hidden and the picker is
                // dismissed either way.
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onBitmapLoaded(bitmap);
                mContext.hideDialog();
                AddStickerStoreDialogFrament.this.dismiss();
            }
        });
    }

    private Bitmap mBlurredBitmap = null;

    /**
     * Binds the views, configures both lists and their item callbacks, then starts the first load.
     * It must run once the content view is set.
     */
    private void init() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        itemListRecyclerView = findViewById(R.id.itemsRecyclerView);
        error_message = findViewById(R.id.error_message);
        library_stock_selector = findViewById(R.id.library_stock_selector);
        if (isStricker) {
            library_stock_selector.setVisibility(View.VISIBLE);
        } else {
            library_stock_selector.setVisibility(View.GONE);
        }

        tvStatic = findViewById(R.id.tvStatic);
        tvAnimated = findViewById(R.id.tvAnimated);

        // Three columns. The extra trailing adapter slot at index `size` spans all three, so it
        // takes a full row of its own. Example: 7 items give a count of 8; positions 0–6 span 1
        // and position 7 spans 3.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if ((childDataList == null)
                        || (position != childDataList.size())) {
                    return 1;
                }
                return 3;
            }
        });
        itemListRecyclerView.setLayoutManager(mLayoutManager);
        // Margin spacing for the item grid, taken from `activity_horizontal_margin`.
        itemListRecyclerView.addItemDecoration(new GridMarginItemDecoration((int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin)));

        LinearLayoutManager mLayoutManagerCategory = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(mLayoutManagerCategory);

        // Edits the category strip's existing constraint params in place to give it a 15dp left
        // margin.
        ConstraintLayout.LayoutParams categoryRecyclerViewLayoutParam = (ConstraintLayout.LayoutParams) categoryRecyclerView.getLayoutParams();
        categoryRecyclerViewLayoutParam.leftMargin = Utils.dpToPx(15);

        tvStatic.setOnClickListener(this);
        tvAnimated.setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getContext().getString(isStricker ? R.string.string_stickers : R.string.string_blend_overlay));

        screenWidth = Utils.getScreenWidth(mContext);
        if (childItemListener == null) {
            // Binds `childDataList` into the item grid. Index `size` is the trailing slot and is
            // never filled.
            childItemListener = new Interfaces.IAddListItemView<ItemViewHolder>() {

                @Override
                public int getItemViewType(int position) {
                    // Positions at or past the item count are the trailing slot (type 1); every
                    // real item is type 0.
                    if (childDataList != null && position >= childDataList.size()) {
                        return 1;
                    }
                    return 0;
                }

                @Override
                public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    ItemViewHolder itemViewHolder = null;
                    if (viewType == 0) {
                        // The layout is chosen by the mode at creation time. Lottie holders are
                        // marked non-recyclable and sized square: (`screenWidth` − 5×16dp)/3.
                        // Example: a 1080px screen at density 3 gives 48px per 16dp, 240px in
                        // total, so each cell is (1080 − 240)/3 = 280px.
                        if (isLottie()) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_list_item_layout_lottie, null, false);
                            itemViewHolder = new ItemViewHolder(view);
                            itemViewHolder.setIsRecyclable(false);
                            int maxMargin = Utils.dpToPx(16) * 5;
                            int width = (int) ((float) (screenWidth - maxMargin) / 3f);
                            ViewGroup.LayoutParams layoutParams = itemViewHolder.squarImageView.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = width;
                            itemViewHolder.squarImageView.setLayoutParams(layoutParams);
                            itemViewHolder.lottieAttribution.setOnClickListener(AddStickerStoreDialogFrament.this);
                        } else {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_list_item_layout, null, false);
                            itemViewHolder = new ItemViewHolder(view);
                        }
                    } else {
                        // The trailing slot gets the plain layout; `onBindViewHolder` leaves it
                        // empty.
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_list_item_layout, null, false);
                        itemViewHolder = new ItemViewHolder(view);
                    }
                    return itemViewHolder;
                }

                @Override
                public void onBindViewHolder(int position, ItemViewHolder holder) {
                    // Skips the trailing slot, which has no data.
                    if (position < childDataList.size()) {

                        // Branches on the holder's actual view type rather than the current mode,
                        // because holders created in one mode may be bound after a mode change.
                        if (holder.squarImageView instanceof LottieAnimationView) {
                            ((LottieAnimationView) (holder.squarImageView)).setAnimationFromUrl(childDataList.get(position).getThumbUrl(), childDataList.get(position).getThumbUrl());
                            holder.lottieAttribution.setTag(childDataList.get(position));
                        } else {
                            mContext.bindImageRoundedCorners(holder.squarImageView, childDataList.get(position).getThumbUrl());
                            if (holder.textPro != null) {
                                // Item Pro badge appears only when the item is premium, its
                                // category is not, and the user is not premium.
                                if (childDataList.get(position).isPremium() && !selectedCategory.isPremium() && !LoginManager.getInstance().isPremium()) {
                                    holder.textPro.setVisibility(View.VISIBLE);
                                } else {
                                    holder.textPro.setVisibility(View.GONE);
                                }
                            }
                        }
                        int padding;
                        // Stickers get half-margin padding; overlays get 1dp.
                        if (isStricker) {
                            padding = (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin_half);
                        } else {
                            padding = (int) mContext.getResources().getDimension(R.dimen.dimen_1dp);
                        }

                        holder.squarImageView.setPadding(padding, padding, padding, padding);
                        // Tag and listener feed the shared `onClickListener`, which routes the tap
                        // by mode.
                        holder.itemView.setTag(position);
                        holder.itemView.setOnClickListener(onClickListener);
                    }
                }
            };
        }
        if (categoryItemListener == null) {
            // Binds `arrayList` into the horizontal category strip, using a single view type.
            categoryItemListener = new Interfaces.IAddListItemView<CategoryViewHolder>() {


                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public CategoryViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_overlay_category_item_layout, categoryRecyclerView, false);
                    return new CategoryViewHolder(view);
                }

                @Override
                public void onBindViewHolder(final int position, CategoryViewHolder holder) {
                    // Guards against binding past a list that a tab switch has just cleared.
                    if (position >= arrayList.size())
                        return;
                    holder.title.setText(arrayList.get(position).getDisplayName());

                    Log.e("TitleLog", arrayList.get(position).getDisplayName() + ", " + arrayList.get(position).getThumbUrl());
                    // An empty thumbnail clears any pending Glide load and shows transparency, so
                    // a reused view does not keep an old image.
                    if (TextUtils.isEmpty(arrayList.get(position).getThumbUrl())) {
                        Glide.with(getContext()).clear(holder.thumbnail);
                        holder.thumbnail.setImageResource(android.R.color.transparent);
                    } else {
                        mContext.bindImageRoundedCorners(holder.thumbnail, arrayList.get(position).getThumbUrl());
                    }

                    int padding;
                    if (isStricker) {
                        padding = (int) mContext.getResources().getDimension(R.dimen.activity_horizontal_margin_half);
                    } else {
                        // For overlays, the category whose id matches `selectedCategory` (ignoring
                        // case) gets 1dp padding; every other category gets 0.
                        padding = (int) mContext.getResources().getDimension(selectedCategory.getId().equalsIgnoreCase(
                                arrayList.get(position).getId()
                        ) ? R.dimen.dimen_1dp : R.dimen.dimen_0dp);
                    }

                    holder.thumbnail.setPadding(padding, padding, padding, padding);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces the grid contents with this category's items, and resizes
                            // the grid to size plus one for the trailing slot. It rebinds the
                            // whole strip so the highlight moves, then toggles the empty message.
                            selectedCategory = arrayList.get(position);
                            if (childDataList == null) {
                                childDataList = new ArrayList<>();
                            }
                            childDataList.clear();
                            childDataList.addAll(arrayList.get(position).getArrlistItem());
                            mAdapter.updateAdapterCount(childDataList.size() + 1);
                            mCategoryAdapter.notifyDataSetChanged();
                            showHideErrorView();
                        }
                    });

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();

                    // The category Pro badge shows in static-sticker or overlay mode when the
                    // category is premium and the user is not. It is always hidden in animated
                    // mode.
                    if (tvStatic.isSelected() || isOverlay()) {

                        if (holder.textPro != null) {
                            if (arrayList.get(position).isPremium() && !LoginManager.getInstance().isPremium()) {
                                holder.textPro.setVisibility(View.VISIBLE);
                            } else {
                                holder.textPro.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (holder.textPro != null) {
                            holder.textPro.setVisibility(View.GONE);
                        }
                    }
                    // Selection is matched by object identity. The selected chip shrinks to 58dp
                    // with 1dp offsets, so 58 + 1 + 1 keeps the same 60dp footprint while the
                    // highlight background shows around it.
                    if (arrayList.get(position) != selectedCategory) {
                        holder.itemView.findViewById(R.id.viewBg).setVisibility(View.INVISIBLE);
                        holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                        layoutParams.height = Utils.dpToPx(60);
                        layoutParams.width = Utils.dpToPx(60);
                        layoutParams.leftMargin = Utils.dpToPx(0);
                        layoutParams.topMargin = Utils.dpToPx(0);
                    } else {
                        holder.itemView.findViewById(R.id.viewBg).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.viewBg).setBackgroundResource(R.drawable.background_overlay_selected);
                        layoutParams.height = Utils.dpToPx(58);
                        layoutParams.width = Utils.dpToPx(58);
                        layoutParams.leftMargin = Utils.dpToPx(1);
                        layoutParams.topMargin = Utils.dpToPx(1);
                    }
                }
            };
        }

        // Styles the tabs as Animated, which matches how sticker dialogs start. Overlay dialogs
        // hide the tab row anyway.
        fetchData(false);
        setBottomButtonLayout(true);
    }

    private boolean isLottie() {
        return isAnimatedStricker;
    }

    private boolean isOverlay() {
        return !isStricker;
    }

    private boolean isSticker() {
        return isStricker;
    }

    /**
     * Only sets tab colours and fonts. The tabs' selected state, which the category badge reads,
     * is set in `fetchData`.
     */
    private void setBottomButtonLayout(boolean isAnimated) {
        if (isAnimated) {
            tvAnimated.setTextColor(mContext.getResources().getColor(R.color.content_background));
            tvStatic.setTextColor(mContext.getResources().getColor(R.color.grey_color));

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvAnimated);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvStatic);
        } else {
            tvAnimated.setTextColor(mContext.getResources().getColor(R.color.grey_color));
            tvStatic.setTextColor(mContext.getResources().getColor(R.color.content_background));

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvStatic);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvAnimated);
        }
    }

    /**
     * Shows a non-cancelable alert with a transparent window background. It can be closed only
     * through its `imgCancel` button.
     */
    private void showAttributionAlert(Sticker sticker) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_attribution, null);
        androidx.appcompat.app.AlertDialog.Builder preferenceDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        preferenceDialog.setView(view);
        preferenceDialog.setCancelable(false);
        androidx.appcompat.app.AlertDialog preference = preferenceDialog.create();
        preference.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ImageView blurredImage = view.findViewById(R.id.blurredImage);

        TextView title = view.findViewById(R.id.title);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
        view.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preference.dismiss();
            }
        });
        TextView subTitle = view.findViewById(R.id.subTitle);
        title = view.findViewById(R.id.title);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title, subTitle);
        preference.show();
    }

    /**
     * Shows the grid or the error message, never both. `INVISIBLE` keeps the hidden view's layout
     * space.
     */
    private void showHideErrorView() {
        itemListRecyclerView.setVisibility((childDataList.size() > 0) ? View.VISIBLE : View.INVISIBLE);
        error_message.setVisibility((childDataList.size() > 0) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Adapters are created on the first call and only resized afterwards. Both are re-attached
     * each time. The grid count includes the trailing slot; the category count does not.
     */
    private void updateUi() {
        // One slot more than the items for the full-width last row
        if (mAdapter == null) {
            mAdapter = new BrinotoRecyclerAdapter();
            mAdapter.setParamaters(childDataList.size() + 1, childItemListener);
        } else {
            mAdapter.updateAdapterCount(childDataList.size() + 1);
        }
        itemListRecyclerView.setAdapter(mAdapter);

        if (mCategoryAdapter == null) {
            mCategoryAdapter = new BrinotoRecyclerAdapter();
            mCategoryAdapter.setParamaters(arrayList.size(), categoryItemListener);
        } else {
            mCategoryAdapter.updateAdapterCount(arrayList.size());
        }
        categoryRecyclerView.setAdapter(mCategoryAdapter);
    }


    /**
     * Only delegates to `Dialog.dismiss`.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Dismisses only while showing and while the host activity is still alive.
                if (isShowing() && mContext.isAlive()) {
                    dismiss();
                }
                break;
            case R.id.tvAnimated:
                // Restyles the tab on every tap, but reloads only when actually switching. Both
                // lists are emptied first so the new data replaces them.
                setBottomButtonLayout(true);
                if (!isLottie()) {
                    isAnimatedStricker = true;

                    if (arrayList != null)
                        arrayList.clear();

                    if (childDataList != null)
                        childDataList.clear();
                    fetchData(false);
                }
                break;
            case R.id.tvStatic:
                // Restyles only after a real switch; tapping Static while already static does
                // nothing.
                if (isLottie()) {
                    isAnimatedStricker = false;
                    if (arrayList != null)
                        arrayList.clear();
                    if (childDataList != null)
                        childDataList.clear();
                    fetchData(false);
                    setBottomButtonLayout(false);
                }
                break;
            case R.id.lottieAttribution:
                // The tag is the `Sticker` set on the attribution view during binding.
                showAttributionAlert((Sticker) v.getTag());
                break;
        }
    }

    /**
     * Show Hide progress bar
     *
     * @param enable
     */
    public void showHideProgressBar(boolean enable) {
        // Toggles the dialog's own progress bar, not the activity's progress dialog.
        findViewById(R.id.progressBar).setVisibility(enable ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed inventory request only hides the progress bar; the current lists and views stay
        // as they are.
        showHideProgressBar(false);
    }

    @Override
    public void onResponse(Object object) {
        // Animated data is loaded locally, so an inventory response arriving after a switch to
        // animated mode is dropped. Otherwise it would overwrite the animated categories.
        if (isLottie())
            return;
        showHideProgressBar(false);
        if ((object != null) && (object instanceof StickerList)) {
            StickerList response = (StickerList) object;
            // A null or empty result falls through without touching the lists. The error view is
            // then updated only if no load has ever set `arrayList`.
            if (!((response.getArrayList() != null) && (response.getArrayList().size() > 0))) {
            } else {
                arrayList = response.getArrayList();
                if (arrayList != null && arrayList.size() > 0) {
                    // Like the animated path: the first category becomes selected and its items
                    // fill the grid.
                    selectedCategory = arrayList.get(0);
                    childDataList.clear();
                    childDataList.addAll(arrayList.get(0).getArrlistItem());
                    updateUi();
                    showHideErrorView();
                    return;
                }
            }
            if (arrayList == null) {
                showHideErrorView();
            }
        }
    }

    private GoProWarningDialogVideo goProWarningDialog;


    /**
     * Same as the initial load, but passes `cacheSkip` as true to the inventory.
     */
    public void retry() {
        fetchData(true);
    }

    /**
     * Animated mode runs synchronously. It reads the JSON stored under `PREFF_ANIMATED_STICKERS`
     * and falls back to the bundled raw resource, then parses it with Gson. Any exception is only
     * printed, leaving the lists as they were. Other modes start an asynchronous inventory request
     * answered through `onResponse` or `onErrorResponse`.
     */
    private void fetchData(boolean cacheSkip) {
        showHideProgressBar(true);
        if (isLottie()) {
            // Tab selection state is kept in step with the mode; the overlay branch never touches
            // it.
            tvAnimated.setSelected(true);
            tvStatic.setSelected(false);
            showHideProgressBar(false);
            try {
                String stickersJson = DeviceResourceManager.getStringPreferences(getContext(), "PREFF_ANIMATED_STICKERS");
                if (TextUtils.isEmpty(stickersJson)) {
                    InputStream is = BrinoToApplication.getInstance().getResources().openRawResource(R.raw.animated_stickers_config);
                    stickersJson = Utils.inputStreamToString(is);
                }
                StickerList stickerList = new com.google.gson.Gson().fromJson(stickersJson, StickerList.class);
                // Assigned even when the parsed list is null or empty, in which case the grid and
                // adapters are left unchanged.
                arrayList = stickerList.getArrayList();
                if ((stickerList.getArrayList() != null) && (stickerList.getArrayList().size() > 0)) {
                    arrayList = stickerList.getArrayList();
                    if (arrayList != null && arrayList.size() > 0) {
                        selectedCategory = arrayList.get(0);
                        childDataList.clear();
                        childDataList.addAll(arrayList.get(0).getArrlistItem());
                        updateUi();
                        showHideErrorView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isSticker()) {
            tvAnimated.setSelected(false);
            tvStatic.setSelected(true);
            StickersInventory.getStickers(this, this, cacheSkip);
        } else {
            StickersInventory.getOverlays(this, this, cacheSkip);
        }
    }


    public void showGoProWarning(String centerName) {
        // One warning dialog is reused across calls. When it is dismissed, both lists are rebound
        // so the Pro badges reflect the current premium status.
        if (goProWarningDialog == null) {
            goProWarningDialog = new GoProWarningDialogVideo(mContext);
        }
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mCategoryAdapter != null) {
                    mCategoryAdapter.notifyDataSetChanged();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Holder for grid cells. Which fields are found depends on the inflated layout: `textPro` is
     * null-checked before use, and `lottieAttribution` is used only in Lottie cells.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {


        AppCompatImageView squarImageView;
        ImageView textPro;
        View lottieAttribution;

        public ItemViewHolder(View itemView) {
            super(itemView);
            squarImageView = itemView.findViewById(R.id.squarImageView);
            lottieAttribution = itemView.findViewById(R.id.lottieAttribution);
            textPro = itemView.findViewById(R.id.textPro);

        }

    }

    /**
     * Holder for category chips. The title font is set once here instead of on every bind.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {


        TextView title;
        ImageView thumbnail;
        ImageView textPro;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            textPro = itemView.findViewById(R.id.textPro);
            title = itemView.findViewById(R.id.tvTitle);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
        }

    }
}
