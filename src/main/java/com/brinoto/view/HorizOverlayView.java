/*
 * Builds the bottom panels of a layer editor from a JSON sticker catalogue chosen by view type,
 * read from a stored preference or else from a bundled raw resource. APNG, overlay and
 * animated-sticker types get one tab per group over a horizontal list, audio gets a flat list led
 * by an "add from file" cell, cut-out gets an adjustment slider strip, and the edit types get a
 * strip of layers already placed. One BrinotoRecyclerAdapter asks this object for row holders and
 * bindings. A tap goes through onClick, or through handleStickerUpdate and
 * handleAnimatedStickerUpdate, into clickAction, which downloads the asset and hands it to the
 * ILayerView host; mSelectedIndex, mSelectedStickerList and selectedMetaData carry the choice
 * between those steps, and per-type isDownloading flags drop taps while a download runs. For edit
 * types, setEditLayer or setPulseListener must run before getPopulatedView, and each inflate's
 * event-bus registration is undone by unregister.
 */
package com.brinoto.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.brinoto.R;
import com.brinoto.activities.BaseActivity;
import com.brinoto.adapter.BrinotoRecyclerAdapter;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.feed.Enums;
import com.brinoto.fragments.BaseFragment;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Filters;
import com.brinoto.models.StickerList;
import com.brinoto.models.StickerMetadata;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.payment.PurchaseManager;
import com.brinoto.util.Events;
import com.brinoto.util.FilterCreater;
import com.brinoto.util.FontUtils;
import com.brinoto.util.BrinotoEventBus;
import com.brinoto.util.Utils;
import com.brinoto.view.adapters.HorizontalExpandableStickersAdapter;
import com.brinoto.view.stickers.Sticker;
import com.brinoto.view.stickers.Stickers;
import com.brinoto.view.stickers.StickersList;
import com.brinoto.view.svg.SVGImageView;

import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Builds the picker panels for overlays, APNG, animated stickers and audio, and the edit strips
 * for layers already added. It also supplies row views to BrinotoRecyclerAdapter through
 * IAddListItemView, so one adapter class serves every panel type.
 */
public class HorizOverlayView implements Interfaces.OnFilterClickListener, View.OnClickListener, Interfaces.OnProgressUpdateListener, Interfaces.IAddListItemView {
    /**
     * Chosen once in the constructor; it decides which catalogue is parsed, which panel
     * getPopulatedView builds, which row layout is inflated and how each tap is handled.
     */
    GPUImageOverlayFilter.VIEW_TYPE viewType;
    /**
     * Only read in this class, always behind a null check; when it is set, downloadOverlay takes
     * the group index from it instead of searching mExpandableStickers.
     */
    HorizontalExpandableStickersAdapter mExpandableRecyclerAdapter;
    /**
     * Adapter position of the highlighted row, with -1 meaning none. In the audio list position 0
     * is the add cell, so the sticker at list index i sits at position i + 1.
     */
    int mSelectedIndex;
    /**
     * Group of the tab currently selected, set by selectTabAndRefresh; APNG, overlay and animated
     * rows are read from it, and binding returns early while it is null.
     */
    Stickers mSelectedSticker;
    /**
     * Adapter of whichever list is on screen; inflateAddPulseLayout replaces it with a new adapter
     * each time it rebuilds the edit strip.
     */
    BrinotoRecyclerAdapter mRecyclerAdapter;
    /**
     * Groups parsed for the tabbed types. Tab i is built from element i, and highLightCurrentTab
     * looks groups up by tab index, so the two orders must stay the same.
     */
    ArrayList<Stickers> mExpandableStickers;
    /**
     * First element of the parsed StickerList; the audio panel reads its rows and its length from
     * this.
     */
    private Stickers mStickers;
    /**
     * Root of the tabbed layout; selectTabAndRefresh finds the recycler inside it, so it must be
     * inflated before any tab is selected.
     */
    private RelativeLayout mViewReference;
    View layoutContainer;
    private TabLayout tabLayout;
    private HorizScrollView mHorizScrollView;
    /**
     * Picker list. For tabbed panels it is only looked up when a tab gets selected, so it stays
     * null until the first tab selection fires.
     */
    private RecyclerView mRecyclerView;
    /**
     * Created anew by every call to inflateAddPulseLayout and exposed through
     * getmRecyclerViewEditMode.
     */
    private RecyclerView mRecyclerViewEditMode;

    private Bitmap mThumbBitmap;
    ILayerView mLayerView;
    private BaseActivity mContext;
    /**
     * Group the confirmed selection belongs to. clickAction compares it by reference with the
     * tapped group to tell a repeat tap on the highlighted row from a new choice.
     */
    private Stickers mSelectedStickerList;
    /**
     * isEditMode is set only by setEditLayer; when true, finished APNG and Lottie downloads
     * replace selectedApngLayer instead of creating a new layer.
     */
    private boolean isAdjustMode = false, isEditMode = false;
    private LinearLayout llLayout;
    /**
     * Layers counted against the limit in editModeAction; filled from the pulse list when the
     * strip is built, or from the host's APNG or Lottie list after a download.
     */
    private ArrayList<GPUImageOverlayFilter.VideoLayer> mEditModeArrayList;
    private boolean editMode;
    View lastSelectedView = null;
    /**
     * Layer the edit strip acts on; while it is null, setEditToolsVisibility disables the edit and
     * delete buttons.
     */
    private GPUImageOverlayFilter.VideoLayer selectedApngLayer = null;
    /**
     * Last tapped position and group, recorded before clickAction runs; download callbacks take
     * the group from it to set mSelectedStickerList, so it must be non-null by then.
     */
    private StickerMetadata selectedMetaData;
    private LinearLayout llPulseLayout;
    private View imgAddPulse;
    private View imgEditPulse;
    private View imgDeletePulse;
    private View viewAlphaDelete;
    private View viewAlphaEdit;
    private PulseListener pulseListener;
    private View viewAlphaAdd;
    /**
     * Set while the matching download runs and cleared by its success or failure callback; while
     * set, further taps of that kind return at once.
     */
    private boolean isDownloadingAnimatedStickers = false;
    private boolean isDownloadingApng = false;
    private boolean isDownloadingOverlay = false;
    /**
     * Id of a sticker to select as soon as the audio panel is built; null or unmatched means
     * nothing is preselected.
     */
    private String selectedInAppClickId;
    /**
     * Created lazily on first need and reused by every premium prompt in this class.
     */
    private GoProWarningDialog goProWarningDialog;
    private Interfaces.AudioSelectedListener audioSelectedListener;
    private Interfaces.OnStickerUpdateListener onStickerUpdateListener;

    public HorizOverlayView(Context context, ILayerView layerView, GPUImageOverlayFilter.VIEW_TYPE viewType) {
        this(context, layerView, viewType, null);
    }

    /**
     * Only reads the catalogue here; no view exists until getPopulatedView is called.
     */
    public HorizOverlayView(Context context, ILayerView layerView, GPUImageOverlayFilter.VIEW_TYPE viewType, String selectedInAppClickId) {
        // The context must be a BaseActivity; the cast sits outside the try blocks, so any other
        // context throws out of the constructor.
        mContext = (BaseActivity) context;
        mLayerView = layerView;
        this.selectedInAppClickId = selectedInAppClickId;
        this.viewType = viewType;
        try {
            // Holds the JSON text, not a stream; it stays empty for view types with no case in the
            // switch below.
            String inputStream = "";
            switch (viewType) {
                case APNG:
                    // A non-empty stored preference wins; the bundled raw file is read only when
                    // the preference is empty.
                    inputStream = DeviceResourceManager.getStringPreferences(context, "PREFF_APNG");
                    if (TextUtils.isEmpty(inputStream)) {
                        Resources resources = BrinoToApplication.getInstance().getResources();
                        InputStream raw = resources.openRawResource(R.raw.apng_config);

                        inputStream = Utils.inputStreamToString(raw);
                    }
                    break;
                case AUDIO:
                    inputStream = DeviceResourceManager.getStringPreferences(context, "PREFF_AUDIO");
                    if (TextUtils.isEmpty(inputStream)) {
                        Resources resources = BrinoToApplication.getInstance().getResources();
                        InputStream raw = resources.openRawResource(R.raw.audio_config);
                        inputStream = Utils.inputStreamToString(raw);
                    }
                    break;
                case OVERLAY:
                    inputStream = DeviceResourceManager.getStringPreferences(context, "PREFF_OVERLAY");
                    if (TextUtils.isEmpty(inputStream)) {
                        Resources resources = BrinoToApplication.getInstance().getResources();
                        InputStream raw = resources.openRawResource(R.raw.overlay_config);
                        inputStream = Utils.inputStreamToString(raw);
                    }
                    break;
                case ANIMATED_STICKERS:
                    inputStream = DeviceResourceManager.getStringPreferences(context, "PREFF_ANIMATED_STICKERS");

                    if (TextUtils.isEmpty(inputStream)) {
                        Resources resources = BrinoToApplication.getInstance().getResources();
                        InputStream raw = resources.openRawResource(R.raw.animated_stickers_config);
                        inputStream = Utils.inputStreamToString(raw);
                    }

                    break;
            }
            try {
                // Tabbed types parse a list of groups; audio parses a StickerList and keeps only
                // its first element, so an empty list throws and leaves mStickers null.
                if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG || viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY || viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    StickersList stickerList = gson.fromJson(inputStream, StickersList.class);
                    mExpandableStickers = stickerList.getArrlistItem();
                } else {
                    StickerList stickerList = (new com.google.gson.Gson()).fromJson(inputStream, StickerList.class);
                    ArrayList stickersList = stickerList.getArrayList();

                    mStickers = (Stickers) stickersList.get(0);
                }
            } catch (Exception ex) {
                // Parse failures are only logged, leaving mExpandableStickers or mStickers null
                // for the panel that later reads them.
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //////////////////// InflateViewes Start /////////////////////////////
    public View getPopulatedView() {
        // The two non-APNG edit types share one builder; the APNG edit builder differs only in
        // greying out the add button once five layers exist. Types with no case here return null.
        switch (viewType) {
            case APNG:
                return inflateApngScrollView();
            case OVERLAY:
                return inflateOverlayScrollView();
            case AUDIO:
                return inflateAudioScrollView();
            case ANIMATED_STICKERS:
                return inflateAnimatedScrollView();
            case CUT_OUT:
                return inflateAdjustmentOptionsView();
            case APNG_EDIT:
                return populatedApngEditModeView();
            case ANIMATED_STICKERS_EDIT:
                return populatedOverlayEditModeView();
            case OVERLAY_EDIT:
                return populatedOverlayEditModeView();
        }
        return null;
    }

    private RelativeLayout getTabularView() {
        // The root is kept in mViewReference because selectTabAndRefresh later finds the recycler
        // inside it.
        mViewReference = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_overlay_tabview, null);
        tabLayout = mViewReference.findViewById(R.id.sliding_tabs);
        // The listener is attached before setTabs adds any tab, because TabLayout selects the
        // first tab added and that selection is what creates the list adapter.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTabAndRefresh(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab runs the same refresh, resetting the highlight and
                // the list position count.
                selectTabAndRefresh(tab);
            }
        });
        return mViewReference;
    }

    private View inflateAdjustmentOptionsView() {
        // The slider strip is built entirely by HorizScrollView, with this object registered for
        // its filter and slider callbacks.
        mHorizScrollView = new HorizScrollView(mContext, null, true, "adjust");
        mHorizScrollView.setAdjustMode(true);
        mHorizScrollView.enableResetButton();
        mHorizScrollView.setFilterList(FilterCreater.getAdjustmentFilterModes(mContext));
        mHorizScrollView.setOnFilterClickListener(this);
        mHorizScrollView.setOnProgressUpdateListener(this);
        return mHorizScrollView.getPopulatedView();
    }

    private View inflateAudioScrollView() {
        // The container wraps its width and fills its height, centring the single horizontal list
        // inside it.
        LinearLayout mContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setLayoutParams(params);
        mContainer.setGravity(Gravity.CENTER);
        mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerView = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, Utils.dpToPx(8), padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerAdapter = new BrinotoRecyclerAdapter();
        // One extra row for the add-from-file cell at position 0; for example four audio tracks
        // give five rows.
        mRecyclerAdapter.setParamaters(mStickers.getLayerLists().size() + 1, this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mContainer.addView(mRecyclerView);
        mSelectedIndex = -1;
        // Restores the highlight only when the layer being edited is itself an audio layer;
        // otherwise it stays -1.
        if (mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().getViewType() == GPUImageOverlayFilter.VIEW_TYPE.AUDIO) {
            mSelectedIndex = mLayerView.getCurrentLayer().mSelectedIndex;
        }
        mRecyclerView.scrollToPosition(mSelectedIndex);
        // Registration lets purchaseFinished redraw the pro badges; unregister must be called when
        // the panel goes away.
        BrinotoEventBus.getDefault().register(this);
        // Runs a preselection by id: the match's list index is shifted by one for the add cell and
        // sent through onClick on a throwaway view, so the same download path runs as for a real
        // tap. For example an id at list index 2 gives tag 3, and onClick reads sticker 3 − 1 = 2.
        int index = getClickableSelectedIndex();
        if (index > -1) {
            mRecyclerView.scrollToPosition(index + 1);
            View view = new View(mContext);
            view.setTag(index + 1);
            onClick(view);
        }
        return mContainer;
    }

    private int getClickableSelectedIndex() {
        // Case-insensitive match on id, first hit wins; entries that are not Sticker instances are
        // skipped, and the result is -1 when nothing matches.
        int index = -1;
        for (Object sticker : mStickers.getLayerLists()) {
            if (sticker instanceof Sticker && ((Sticker) sticker).getId().equalsIgnoreCase(selectedInAppClickId)) {
                index = mStickers.getLayerLists().indexOf(sticker);
                break;
            }
        }
        return index;
    }

    private View inflateOverlayScrollView() {
        // getTabularView must come before setTabs, since setTabs does nothing while tabLayout is
        // null.
        RelativeLayout mContainer = getTabularView();
        setTabs(mExpandableStickers);
        mSelectedIndex = -1;
        if (mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
            for (final Stickers stickers : mExpandableStickers) {
                // Group ids are strings and the layer stores its group as an int, so the int is
                // turned into text to compare, e.g. a stored 7 matches the group with id "7".
                if (stickers.getId().equalsIgnoreCase(mLayerView.getCurrentLayer().mSelectedGroupIndex + "")) {
                    final int index = mExpandableStickers.indexOf(stickers);
                    final TabLayout.Tab tab = tabLayout.getTabAt(mExpandableStickers.indexOf(stickers));
                    tab.select();
                    // Tabs beyond the third are scrolled into view after layout, since a view's
                    // width is zero until it has been measured; the offset is index × tab width,
                    // e.g. index 4 with 120 px tabs scrolls to 480.
                    if (index > 2) {
                        tab.getCustomView().post(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.scrollTo((index) * tab.getCustomView().getWidth(), 0);
                            }
                        });
                    }
                }
            }

            // The row highlight comes from the layer, set after the tab so selectTabAndRefresh's
            // reset to -1 does not wipe it.
            mSelectedIndex = mLayerView.getCurrentLayer().mSelectedIndex;
        }
        // Position 0 needs no scroll, and -1 means no highlight at all.
        if (mSelectedIndex > 0) {
            mRecyclerView.scrollToPosition(mSelectedIndex);
        }
        // Paired with unregister, like the other panel builders.
        BrinotoEventBus.getDefault().register(this);
        return mContainer;
    }

    private View inflateApngScrollView() {
        // Same flow as the overlay panel, but it only looks at a current layer of APNG type.
        RelativeLayout mContainer = getTabularView();
        mSelectedIndex = -1;
        setTabs(mExpandableStickers);

        if (mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().getViewType() == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
            for (final Stickers stickers : mExpandableStickers) {
                // Finds the tab of the group the edited APNG layer came from, compared as text as
                // in the overlay panel.
                if (stickers.getId().equalsIgnoreCase(mLayerView.getCurrentLayer().mSelectedGroupIndex + "")) {
                    final int index = mExpandableStickers.indexOf(stickers);
                    final TabLayout.Tab tab = tabLayout.getTabAt(mExpandableStickers.indexOf(stickers));
                    tab.select();
                    if (index > 2) {
                        tab.getCustomView().post(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.scrollTo((index) * tab.getCustomView().getWidth(), 0);
                            }
                        });
                    }
                }
            }
            // The restored highlight only matches rows once onBindViewHolder compares it with each
            // row's position.
            mSelectedIndex = mLayerView.getCurrentLayer().mSelectedIndex;
        }
        if (mSelectedIndex > 0) {
            mRecyclerView.scrollToPosition(mSelectedIndex);
        }
        BrinotoEventBus.getDefault().register(this);
        return mContainer;
    }

    private View inflateAnimatedScrollView() {
        // Same flow as the APNG panel, for a current layer of animated-sticker type.
        RelativeLayout mContainer = getTabularView();
        mSelectedIndex = -1;
        setTabs(mExpandableStickers);

        if (mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().getViewType() == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
            for (final Stickers stickers : mExpandableStickers) {
                if (stickers.getId().equalsIgnoreCase(mLayerView.getCurrentLayer().mSelectedGroupIndex + "")) {
                    final int index = mExpandableStickers.indexOf(stickers);
                    final TabLayout.Tab tab = tabLayout.getTabAt(mExpandableStickers.indexOf(stickers));
                    tab.select();
                    // Scroll offset is computed the same way, after the tab view has been laid
                    // out.
                    if (index > 2) {
                        tab.getCustomView().post(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.scrollTo((index) * tab.getCustomView().getWidth(), 0);
                            }
                        });
                    }
                }
            }
            // The layer's stored position becomes the highlight for the group just selected.
            mSelectedIndex = mLayerView.getCurrentLayer().mSelectedIndex;
        }
        if (mSelectedIndex > 0) {
            mRecyclerView.scrollToPosition(mSelectedIndex);
        }
        BrinotoEventBus.getDefault().register(this);
        return mContainer;
    }

    public View populatedOverlayEditModeView() {
        // Builds the layer strip with add, edit and delete buttons; the layout is shared with the
        // APNG edit panel.
        layoutContainer = LayoutInflater.from(mContext).inflate(R.layout.view_apng_edit_mode, null, false);
        llPulseLayout = layoutContainer.findViewById(R.id.llPulseLayout);
        layoutContainer.findViewById(R.id.imgAddPulse).setOnClickListener(this);
        layoutContainer.findViewById(R.id.imgEditPulse).setOnClickListener(this);
        layoutContainer.findViewById(R.id.imgDeletePulse).setOnClickListener(this);
        // The pro badge beside the add button shows for users without a premium purchase.
        layoutContainer.findViewById(R.id.textAddPro).setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        imgAddPulse = layoutContainer.findViewById(R.id.imgAddPulse);
        imgEditPulse = layoutContainer.findViewById(R.id.imgEditPulse);
        imgDeletePulse = layoutContainer.findViewById(R.id.imgDeletePulse);
        viewAlphaEdit = layoutContainer.findViewById(R.id.viewAlphaEdit);
        viewAlphaDelete = layoutContainer.findViewById(R.id.viewAlphaDelete);
        viewAlphaAdd = layoutContainer.findViewById(R.id.viewAlphaAdd);
        // Negative tags set the three buttons apart from list rows, whose tags are non-negative
        // positions; editModeAction reads -2 as add, -3 as edit and -4 as delete.
        layoutContainer.findViewById(R.id.imgAddPulse).setTag(-2);
        layoutContainer.findViewById(R.id.imgEditPulse).setTag(-3);
        layoutContainer.findViewById(R.id.imgDeletePulse).setTag(-4);
        // Unlike the APNG edit panel, adding stays enabled here whatever the layer count;
        // editModeAction still applies its own limit.
        viewAlphaAdd.setVisibility(View.GONE);
        imgAddPulse.setClickable(true);
        // Needs the button fields assigned just above, or it would dereference null views.
        setEditToolsVisibility();
        // Requires pulseListener to be set already; the strip of existing layers is only built
        // when there is at least one.
        ArrayList<GPUImageOverlayFilter.VideoLayer> mPulseList = pulseListener.getPulseList();
        if (mPulseList.size() > 0) {
            inflateAddPulseLayout(mPulseList);
        }
        return layoutContainer;
    }

    public View populatedApngEditModeView() {
        // Same construction as the overlay edit strip, with an extra gate on the add button.
        layoutContainer = LayoutInflater.from(mContext).inflate(R.layout.view_apng_edit_mode, null, false);
        llPulseLayout = layoutContainer.findViewById(R.id.llPulseLayout);
        layoutContainer.findViewById(R.id.imgAddPulse).setOnClickListener(this);
        layoutContainer.findViewById(R.id.imgEditPulse).setOnClickListener(this);
        layoutContainer.findViewById(R.id.imgDeletePulse).setOnClickListener(this);
        layoutContainer.findViewById(R.id.textAddPro).setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        imgAddPulse = layoutContainer.findViewById(R.id.imgAddPulse);
        imgEditPulse = layoutContainer.findViewById(R.id.imgEditPulse);
        imgDeletePulse = layoutContainer.findViewById(R.id.imgDeletePulse);
        viewAlphaEdit = layoutContainer.findViewById(R.id.viewAlphaEdit);
        viewAlphaDelete = layoutContainer.findViewById(R.id.viewAlphaDelete);
        viewAlphaAdd = layoutContainer.findViewById(R.id.viewAlphaAdd);
        layoutContainer.findViewById(R.id.imgAddPulse).setTag(-2);
        layoutContainer.findViewById(R.id.imgEditPulse).setTag(-3);
        layoutContainer.findViewById(R.id.imgDeletePulse).setTag(-4);
        // With five or more layers the add button stops taking clicks and a greyed overlay covers
        // it.
        if (pulseListener.getPulseList().size() >= 5) {
            imgAddPulse.setClickable(false);
            viewAlphaAdd.setVisibility(View.VISIBLE);
        } else {
            viewAlphaAdd.setVisibility(View.GONE);
            imgAddPulse.setClickable(true);
        }
        setEditToolsVisibility();
        ArrayList<GPUImageOverlayFilter.VideoLayer> mPulseList = pulseListener.getPulseList();
        if (mPulseList.size() > 0) {
            // Builds the row list from the same pulse list that sized the gate above.
            inflateAddPulseLayout(mPulseList);
        }
        return layoutContainer;
    }

    //////////////////// InflateViewes End /////////////////////////////

    //////////////////// Override Functions Start /////////////////////////////
    @Override
    public void onFilterClick(Filters.Filter filter) {

    }

    /**
     * Receives taps from edit-strip buttons, edit rows and audio rows; picker rows for the tabbed
     * types get their own listener in onBindViewHolder and don't arrive here.
     */
    @Override
    public void onClick(final View v) {
        // An APNG download in progress blocks every tap here, whatever the view type.
        if (isDownloadingApng) {
            return;
        }
        // Every view wired to this listener carries an Integer tag, either a row position set in
        // onBindViewHolder or one of the negative button codes.
        int position = ((Integer) v.getTag());
        if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
            editModeAction(position, v);
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT) {
            editModeAction(position, v);
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT) {
            editModeAction(position, v);
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.AUDIO) {
            // Position 0 is the add cell, handled in the else branch by asking the listener to
            // pick a local file.
            if (position != 0) {
                final Sticker sticker = (Sticker) mStickers.getLayerLists().get((position - 1));
                // Offline is only a problem when the track has no local path yet.
                if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
                    mContext.showNetworkErrorAlert();
                } else {
                    // A premium track for a non-premium user shows the prompt and never starts a
                    // download.
                    if (sticker.isPremium() && !PurchaseManager.getInstance().isPremium()) {
                        setAudioGoProWarning(sticker.getVideoUrl(true));
                        return;
                    }
                    final BaseActivity mContext = this.mContext;
                    final int finalposition = position;
                    // The listener receives the local path of the downloaded track, keyed by the
                    // sticker id.
                    mContext.downloadAudio(new Interfaces.OnVideoDownloadListener() {
                        @Override
                        public void onVideoDownloaded(String path) {
                            mContext.hideBrinotoProgress();
                            if (sticker.isPremium() && !PurchaseManager.getInstance().isPremium()) {
                                if (goProWarningDialog == null) {
                                    goProWarningDialog = new GoProWarningDialog(mContext);
                                }
                                goProWarningDialog.setAudioURI(Uri.parse(path));
                                // Dismissing the prompt pauses playback and redraws the list so
                                // the highlight matches mSelectedIndex again.
                                goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        mLayerView.pausePlayback();
                                        if (mRecyclerAdapter != null) {
                                            mRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // The highlight moves only once the file is available.
                                // A failed download leaves the old selection in place.
                                mSelectedIndex = finalposition;
                                if (mRecyclerAdapter != null) {
                                    mRecyclerAdapter.notifyDataSetChanged();
                                }
                                if (audioSelectedListener != null) {
                                    audioSelectedListener.onAudioSelected(Uri.parse(path), "audio");
                                }
                            }
                        }

                        // On failure the highlight stays where it was and a network error is
                        // shown.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mContext.hideBrinotoProgress();
                            mContext.showNetworkErrorAlert();
                        }
                    }, sticker.getVideoUrl(true), sticker.getId());
                }
            } else {
                // Choosing the add cell clears the highlight before the file picker opens.
                mSelectedIndex = -1;
                if (audioSelectedListener != null) {
                    audioSelectedListener.selectFromFile();
                }
            }
            // Redraws at once so a cleared highlight shows; a successful download redraws again
            // when it finishes.
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onProgressUpdate(Enums.SliderType sliderType, int pos, int progress) {

    }

    @Override
    public void onStartTrackingTouch(Enums.SliderType sliderType, int pos) {

    }

    @Override
    public void onStopTrackingTouch(Enums.SliderType sliderType, int pos) {

    }

    /**
     * Edit types use the edit row layout and all others the picker row layout; every row starts
     * with this as its click listener.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate((this.viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT
                || this.viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT
                || this.viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT)
                ? R.layout.view_stickers_edit_item : R.layout.view_stickers_item, parent, false);
        itemView.setOnClickListener(this);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final int pos, RecyclerView.ViewHolder holder) {
        FilterViewHolder filterHolder = (FilterViewHolder) holder;
        final Sticker sticker;
        int position = pos;
        // In the audio and overlay lists every position but 0 is shifted down by one to get a list
        // index, e.g. position 3 reads index 2; position 0 stays 0.
        if (viewType == GPUImageOverlayFilter.VIEW_TYPE.AUDIO || viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
            if (pos != 0) {
                position = pos - 1;
            }
        }

        // Edit rows show a placed layer, taken from the pulse list at this position. The layer is
        // tagged on the image so editModeAction can get it back through R.id.imgFilter.
        if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT && pulseListener != null) {
            final GPUImageOverlayFilter.VideoLayer videoLayer = pulseListener.getPulseList().get(position);
            filterHolder.filterImage.setTag(videoLayer);
            filterHolder.imgNone.setVisibility(View.GONE);
            filterHolder.filterImage.setVisibility(View.VISIBLE);
            String mThumbPath = videoLayer.mApngPath;
            filterHolder.titleFilter.setText(mContext.getString(R.string.string_apng_overlay));

            // A layer without an APNG path returns here, before the selection styling and row tag
            // at the end of this method.
            if (TextUtils.isEmpty(videoLayer.mApngPath)) {
                return;
            }
            // The decoded APNG bitmap is shown first; a thumbnail path, when present, replaces it.
            Bitmap b = GpuUtility.getBitmap(mThumbPath);
            filterHolder.filterImage.setImageBitmap(b);
            filterHolder.textPro.setVisibility(View.GONE);
            filterHolder.titleFilter.setText(videoLayer.getDisplayName());
            filterHolder.titleFilter.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoLayer.getmThumbPath())) {
                (filterHolder.filterImage).bindImage(videoLayer.getmThumbPath(), R.color.png_background);
            }
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT && pulseListener != null) {
            final GPUImageOverlayFilter.VideoLayer videoLayer = pulseListener.getPulseList().get(position);
            filterHolder.filterImage.setTag(videoLayer);
            filterHolder.imgNone.setVisibility(View.GONE);
            filterHolder.filterImage.setVisibility(View.VISIBLE);
            filterHolder.titleFilter.setText(mContext.getString(R.string.string_apng_overlay));
            // Without a thumbnail path the Lottie view stays hidden and the method returns early.
            if (TextUtils.isEmpty(videoLayer.getmThumbPath())) {
                return;
            }
            filterHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            // The thumbnail path serves both as the animation URL and as its cache key.
            filterHolder.lottieAnimationView.setAnimationFromUrl(videoLayer.getmThumbPath(), videoLayer.getmThumbPath());
            filterHolder.textPro.setVisibility(View.GONE);
            filterHolder.titleFilter.setText(videoLayer.getDisplayName());
            filterHolder.titleFilter.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoLayer.getmThumbPath())) {
                (filterHolder.filterImage).bindImage(videoLayer.getmThumbPath(), R.color.png_background);
            }
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT && pulseListener != null) {
            final GPUImageOverlayFilter.VideoLayer videoLayer = pulseListener.getPulseList().get(position);
            // A null slot in the pulse list leaves the row unbound.
            if (videoLayer == null) {
                return;
            }
            filterHolder.filterImage.setTag(videoLayer);
            filterHolder.imgNone.setVisibility(View.GONE);
            filterHolder.filterImage.setVisibility(View.VISIBLE);
            // Overlay layers show a frame decoded from their video path, not an APNG path.
            String mThumbPath = videoLayer.mVideoPath;
            filterHolder.titleFilter.setText(mContext.getString(R.string.string_apng_overlay));
            if (videoLayer == null || TextUtils.isEmpty(videoLayer.mVideoPath)) {
                return;
            }
            Bitmap b = GpuUtility.getBitmap(mThumbPath);
            filterHolder.filterImage.setImageBitmap(b);
            filterHolder.textPro.setVisibility(View.GONE);
            filterHolder.titleFilter.setText(videoLayer.getDisplayName());
            filterHolder.titleFilter.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoLayer.getmThumbPath())) {
                (filterHolder.filterImage).bindImage(videoLayer.getmThumbPath(), R.color.png_background);
            }
        } else {
            // Picker branches read the row's sticker and set its thumbnail, highlight and click
            // handling; all return early until a tab has set mSelectedSticker.
            if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
                if (mSelectedSticker == null) {
                    return;
                }
                sticker = (Sticker) mSelectedSticker.getLayerLists().get(position);
                Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.default_overlay_thumb);
                (filterHolder.filterImage).setVisibility(View.VISIBLE);
                filterHolder.imgNone.setVisibility(View.GONE);
                filterHolder.titleFilter.setVisibility(View.GONE);
                filterHolder.titleFilter.setText(sticker.getDisplayName());
                if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
                    filterHolder.filterImage.bindImage(sticker.getThumbUrl(), R.color.png_background);
                } else {
                    (filterHolder.filterImage).setImageResource(R.color.png_background);
                }
                // While nothing is highlighted, the first bound row whose sticker path matches the
                // edited layer's APNG path claims the highlight.
                if (mSelectedIndex == -1 && viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
                    if (selectedApngLayer != null && selectedApngLayer.mApngPath.equalsIgnoreCase(sticker.getPath())) {
                        mSelectedIndex = pos;
                    }
                }
                // The captured list index goes to handleStickerUpdate, which replaces this class's
                // own onClick for these rows.
                final int itemPosition = position;
                (filterHolder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleStickerUpdate(itemPosition, mSelectedSticker);
                    }
                });
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
                if (mSelectedSticker == null) {
                    return;
                }
                sticker = (Sticker) mSelectedSticker.getLayerLists().get(position);
                // Animated rows show the Lottie preview and hide the static image view.
                ContextCompat.getDrawable(mContext, R.drawable.default_overlay_thumb);
                (filterHolder.lottieAnimationView).setVisibility(View.VISIBLE);
                (filterHolder.lottieAnimationView).setAnimationFromUrl(sticker.getImgUrl(), sticker.getThumbUrl());
                filterHolder.lottieAnimationView.setTag(sticker);
                filterHolder.imgNone.setVisibility(View.GONE);
                filterHolder.titleFilter.setVisibility(View.GONE);
                filterHolder.titleFilter.setText(sticker.getDisplayName());
                if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
                    (filterHolder.filterImage).setVisibility(View.GONE);
                    (filterHolder.filterImage).bindImage(sticker.getThumbUrl(), R.color.png_background);
                } else {
                    (filterHolder.filterImage).setImageResource(R.color.png_background);
                }
                // Here the edited layer's thumbnail path is what is matched against the sticker
                // path.
                if (mSelectedIndex == -1 && viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
                    if (selectedApngLayer != null && selectedApngLayer.getmThumbPath().equalsIgnoreCase(sticker.getPath())) {
                        mSelectedIndex = pos;
                    }
                }
                final int itemPosition = position;
                (filterHolder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Animated rows route through their own update method so Lottie downloads
                        // are used instead of APNG.
                        handleAnimatedStickerUpdate(itemPosition, mSelectedSticker);
                    }
                });
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.AUDIO) {
                // An empty audio catalogue leaves the row unbound.
                if (mStickers.getArrlistItem().size() == 0) {
                    return;
                }

                sticker = (Sticker) mStickers.getLayerLists().get(position);

                Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.default_overlay_thumb);
                // Position 0 becomes the add cell with its own icon and label; all other rows show
                // the track name and thumbnail.
                if (pos != 0) {
                    filterHolder.imgNone.setVisibility(View.GONE);
                    filterHolder.titleFilter.setText(sticker.getDisplayName());
                    if (TextUtils.isEmpty(sticker.getThumbUrl())) {
                        (filterHolder.filterImage).setImageResource(R.color.png_background);
                    } else {
                        (filterHolder.filterImage).bindImage(sticker.getThumbUrl(), R.color.png_background);
                    }
                } else {
                    filterHolder.imgNone.setVisibility(View.VISIBLE);
                    (filterHolder.imgNone).setImageResource(R.drawable.ic_add_audio);
                    filterHolder.titleFilter.setText(mContext.getString(R.string.string_add));
                    (filterHolder.filterImage).setImageResource(R.color.png_background_updated);
                }
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                if (mSelectedSticker == null) {
                    return;
                }
                // Overlay rows read the group at the raw adapter position rather than the shifted
                // index computed above.
                sticker = (Sticker) mSelectedSticker.getLayerLists().get(pos);
                Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.default_overlay_thumb);
                (filterHolder.filterImage).setImageDrawable(placeholder);
                (filterHolder.filterImage).setVisibility(View.VISIBLE);
                filterHolder.imgNone.setVisibility(View.GONE);
                filterHolder.titleFilter.setVisibility(View.GONE);
                filterHolder.titleFilter.setText(sticker.getDisplayName());
                if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
                    filterHolder.filterImage.bindImage(sticker.getThumbUrl(), R.drawable.default_overlay_thumb);
                }

                // When nothing is highlighted, a row whose thumbnail URL equals the current
                // overlay layer's thumbnail path adopts the layer's stored position as the
                // highlight.
                if (mSelectedIndex == -1 && viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY && mLayerView.getCurrentLayer() != null && mLayerView.getCurrentLayer().getViewType() == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                    if (mLayerView.getCurrentLayer().getmThumbPath().equalsIgnoreCase(sticker.getThumbUrl())) {
                        mSelectedIndex = mLayerView.getCurrentLayer().mSelectedIndex;
                    }
                }
                (filterHolder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw adapter position is passed on as the sticker index.
                        handleStickerUpdate(pos, mSelectedSticker);
                    }
                });
            } else {
                // Fallback for any other type, laid out like audio but labelling position 0 as
                // "none".
                if (mStickers.getArrlistItem().size() == 0) {
                    return;
                }
                sticker = (Sticker) mStickers.getLayerLists().get(position);

                Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.default_overlay_thumb);
                (filterHolder.filterImage).setImageDrawable(placeholder);
                if (pos != 0) {
                    filterHolder.imgNone.setVisibility(View.GONE);
                    filterHolder.titleFilter.setText(sticker.getDisplayName());

                    (filterHolder.filterImage).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
                        (filterHolder.filterImage).bindImage(sticker.getThumbUrl(), R.drawable.default_overlay_thumb);
                    }
                } else {
                    filterHolder.imgNone.setVisibility(View.VISIBLE);
                    (filterHolder.filterImage).setImageResource(R.color.png_background);
                    filterHolder.titleFilter.setText(mContext.getString(R.string.string_none));
                    filterHolder.imgShuffle.setVisibility(View.GONE);
                }
            }

            // The pro badge follows isPaid, which is based on LoginManager's premium flag.
            if (sticker != null && isPaid(sticker)) {
                filterHolder.textPro.setVisibility(View.VISIBLE);
            } else {
                filterHolder.textPro.setVisibility(View.GONE);
            }
        }
        // Highlighted rows get the rounded background and selected foreground. The corner icon
        // shows for overlay (shuffle) and animated stickers (attribution), matching what a repeat
        // tap does in clickAction.
        if (mSelectedIndex == pos) {
            filterHolder.viewBg.setBackgroundResource(R.drawable.background_rounded_corner);
            filterHolder.foreground_view.setBackgroundResource(R.drawable.foreground_item_selected);
            filterHolder.alphaView.setVisibility(View.VISIBLE);
            filterHolder.imgShuffle.setVisibility(viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY || viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS ? View.VISIBLE : View.GONE);
            filterHolder.imgShuffle.setImageResource((viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG || viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) ? R.drawable.ic_attribution_info : R.drawable.ic_shuffle_24px);
        } else {
            filterHolder.viewBg.setBackgroundColor(Color.TRANSPARENT);
            filterHolder.foreground_view.setBackgroundColor(Color.TRANSPARENT);
            filterHolder.alphaView.setVisibility(View.GONE);
            filterHolder.imgShuffle.setVisibility(View.GONE);

        }
        // onClick reads this tag back as the row position; rows that returned early above keep
        // whatever tag they had before.
        filterHolder.itemView.setTag(pos);
    }

    /**
     * True only for a premium sticker when LoginManager reports the user is not premium.
     */
    private boolean isPaid(Sticker sticker) {
        return !LoginManager.getInstance().isPremium() && sticker.isPremium();
    }

    /**
     * Every row uses the same holder type, so the two row layouts are chosen in createViewHolder,
     * not by view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    //////////////////// Override Functions End /////////////////////////////

    private void selectTabAndRefresh(TabLayout.Tab tab) {
        // Each tab's tag is its group; with a group present the highlight is reset and the list is
        // sized to that group's item count.
        mSelectedSticker = ((Stickers) tab.getTag());
        if (mSelectedSticker != null) {
            mSelectedIndex = -1;
            mRecyclerView = mViewReference.findViewById(R.id.recyclerView);
            // A new layout manager is set on every tab switch, resetting the scroll position.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // The adapter is created on the first tab selection only; later switches just change
            // its item count.
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = new BrinotoRecyclerAdapter();
                mRecyclerAdapter.setParamaters(mSelectedSticker.getArrlistItem().size(), this);
                mRecyclerView.setAdapter(mRecyclerAdapter);
            } else {
                mRecyclerAdapter.updateAdapterCount(mSelectedSticker.getArrlistItem().size());
            }
        }
        // Runs even without a group so the tab styling still follows the selection.
        highLightCurrentTab(tab);
    }

    /**
     * Picks one path in order: APNG edit, audio, overlay reset on -1, repeat tap on the
     * highlighted row of the same group, or a new download.
     */
    private void clickAction(final View V, final int position, final Stickers stickers) {
        if (isDownloadingApng) {
            return;
        }

        // The view is used only here, where editModeAction reads the tapped row.
        if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
            editModeAction(position, V);
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.AUDIO) {
            // Same audio flow as onClick, reached here through the sticker handlers instead of the
            // row listener.
            if (position != 0) {
                final Sticker sticker = (Sticker) mStickers.getLayerLists().get((position - 1));
                if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
                    mContext.showNetworkErrorAlert();
                } else {
                    final BaseActivity mContext = this.mContext;
                    final int finalposition = position;
                    mContext.downloadAudio(new Interfaces.OnVideoDownloadListener() {
                        @Override
                        public void onVideoDownloaded(String path) {
                            mContext.hideBrinotoProgress();
                            if (sticker.isPremium() && !PurchaseManager.getInstance().isPremium()) {
                                if (goProWarningDialog == null) {
                                    goProWarningDialog = new GoProWarningDialog(mContext);
                                }
                                goProWarningDialog.setAudioURI(Uri.parse(path));
                                goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        mLayerView.pausePlayback();
                                        if (mRecyclerAdapter != null) {
                                            mRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                mSelectedIndex = finalposition;
                                if (mRecyclerAdapter != null) {
                                    mRecyclerAdapter.notifyDataSetChanged();
                                }
                                if (audioSelectedListener != null) {
                                    audioSelectedListener.onAudioSelected(Uri.parse(path), "audio");
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, sticker.getVideoUrl(true), sticker.getId());
                }
            } else {
                mSelectedIndex = -1;
                if (audioSelectedListener != null) {
                    audioSelectedListener.selectFromFile();
                }
            }
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } else if (position == -1 && viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
            mSelectedIndex = position;
            mLayerView.resetOverlay();
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
            if (mExpandableRecyclerAdapter != null) {
                mExpandableRecyclerAdapter.notifyDataSetChanged();
            }
        } else if (mSelectedIndex == position && mSelectedStickerList == stickers) {
            if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                final Sticker sticker = (Sticker) stickers.getArrlistItem().get(position);
                if (sticker != null && mLayerView.getCurrentLayer() != null) {
                    // Shuffles the sticker's blend type and copies it with its strength into the
                    // current layer; updateLayer makes the host redraw.
                    sticker.shuffleBlendType();
                    mLayerView.getCurrentLayer().blendMode = sticker.getBlendType();
                    mLayerView.getCurrentLayer().mStrength = sticker.getStrength(sticker.getBlendType());
                    mLayerView.updateLayer();

                    if (mExpandableRecyclerAdapter != null) {
                        mExpandableRecyclerAdapter.notifyDataSetChanged();
                    }
                    if (mRecyclerAdapter != null) {
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
                Sticker sticker = (Sticker) stickers.getArrlistItem().get(position);
                // For animated stickers a repeat tap opens the attribution card instead of
                // downloading again.
                showAttributionAlert(sticker);
            }
        } else {
            // Playback is paused before any new asset starts downloading.
            mLayerView.pausePlayback();
            if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY) {
                final Sticker sticker = (Sticker) stickers.getArrlistItem().get(position);
                // Offline taps fail only for stickers not yet saved locally.
                if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
                    mContext.showNetworkErrorAlert();
                } else {
                    downloadOverlay(sticker, position, stickers);
                }
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS) {
                final Sticker sticker = (Sticker) stickers.getArrlistItem().get(position);
                if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
                    mContext.showNetworkErrorAlert();
                } else {
                    // Checked again in downloadAnimatedSticker; this early return also skips that
                    // call.
                    if (isDownloadingAnimatedStickers) {
                        return;
                    }
                    downloadAnimatedSticker(position, sticker,stickers);
                }
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG) {
                final Sticker sticker = (Sticker) stickers.getArrlistItem().get(position);
                if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
                    mContext.showNetworkErrorAlert();
                } else {
                    // APNG taps already return at the top of this method while a download runs.
                    if (isDownloadingApng) {
                        return;
                    }
                    downloadApng(sticker, position, stickers);
                }
            }
        }
    }

    /**
     * Shows the animated stickers' attribution card (as the sticker store does), closed by its
     * cancel button.
     */
    private void showAttributionAlert(Sticker sticker) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_attribution, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setView(view);
        // Back and outside taps are ignored, leaving only the cancel button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The window's own background is made transparent so only the inflated card shows.
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, subTitle);
        view.findViewById(R.id.imgCancel).setOnClickListener(new DialogDismissClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Offers the pro page for a premium sticker. When the dialog closes, OverlayDismissListener
     * puts back the choice the user had (the sticker at position in stickers) unless the user has
     * become premium meanwhile.
     */
    private void showGoPremiumDialog(Sticker sticker, Stickers stickers, int position) {
        if (goProWarningDialog == null) {
            goProWarningDialog = new GoProWarningDialog(mContext);
        }
        // Clears any audio URI left from an audio prompt, since the same dialog object is reused.
        goProWarningDialog.setAudioURI(null);
        goProWarningDialog.showDialog(mContext, new OverlayDismissListener(this, stickers, position));
    }

    /**
     * Records position and group before clickAction, because download callbacks read the group
     * back from selectedMetaData; an existing object is updated rather than replaced.
     */
    private void handleAnimatedStickerUpdate(int position, Stickers mSelectedSticker) {
        if (this.selectedMetaData == null) {
            this.selectedMetaData = new StickerMetadata(position, mSelectedSticker);
        } else if (selectedMetaData instanceof StickerMetadata) {
            this.selectedMetaData.setPosition(position);
            this.selectedMetaData.setStickers(mSelectedSticker);
        }

        if (onStickerUpdateListener != null) {
            // The listener hears about the tap before any download begins.
            onStickerUpdateListener.onStickerUpdate(position, mSelectedSticker);
        }

        clickAction(null, position, mSelectedSticker);
    }

    /**
     * Same bookkeeping as the animated variant, used by APNG and overlay rows and callable from
     * outside.
     */
    public void handleStickerUpdate(int position, Stickers mSelectedSticker) {
        if (this.selectedMetaData == null) {
            this.selectedMetaData = new StickerMetadata(position, mSelectedSticker);
        } else if (selectedMetaData instanceof StickerMetadata) {
            this.selectedMetaData.setPosition(position);
            this.selectedMetaData.setStickers(mSelectedSticker);
        }

        if (onStickerUpdateListener != null) {
            onStickerUpdateListener.onStickerUpdate(position, mSelectedSticker);
        }

        clickAction(null, position, mSelectedSticker);
    }

    /**
     * Overlay downloads run one at a time; a second tap while one runs is dropped.
     */
    final void downloadOverlay(final Sticker sticker, final int position, final Stickers stickersList) {
        if (isDownloadingOverlay) {
            return;
        }
        if (isPaid(sticker)) {
            // Passes the current highlight, not the tapped position, so dismissing the prompt
            // returns to the earlier choice.
            showGoPremiumDialog(sticker, stickersList, mSelectedIndex);
        } else {
            isDownloadingOverlay = true;
            mContext.downloadOverlay(sticker, stickersList, new Interfaces.OnVideoDownloadListener() {
                @Override
                public void onVideoDownloaded(final String path) {
                    isDownloadingOverlay = false;
                    mContext.hideDialog();
                    if (!TextUtils.isEmpty(path)) {
                        // The sticker is reset before its new local path is stored.
                        sticker.reinitialize();
                        sticker.setPath(path);

                        int groupIndex;

                        // The group index comes from the expandable adapter when one exists,
                        // otherwise from the position of the selected tab's group in
                        // mExpandableStickers.
                        if (mExpandableRecyclerAdapter == null) {
                            groupIndex = mExpandableStickers.indexOf(mSelectedSticker);
                        } else {
                            groupIndex = mExpandableRecyclerAdapter.getCurrentGroupSelectedPosition();
                        }

                        // The host applies the downloaded file to its current layer before the
                        // premium check runs again.
                        mLayerView.updateVideoLayer(mLayerView.getCurrentLayer(), path, sticker, position, groupIndex);

                        if (isPaid(sticker)) {
                            showGoPremiumDialog(sticker, stickersList, mSelectedIndex);
                        } else {
                            mSelectedIndex = position;

                            final GPUImageOverlayFilter.VideoLayer layer = mLayerView.getCurrentLayer();
                            // Reads the group recorded by handleStickerUpdate; the layer stores
                            // that group's id as an int, so ids must be numeric or parseInt
                            // throws.
                            mSelectedStickerList = selectedMetaData.getStickers();

                            if (layer != null) {
                                layer.mSelectedIndex = position;
                                layer.mSelectedGroupIndex = Integer.parseInt(mSelectedStickerList.getId());
                            }
                            // The redraw is posted to the main thread 200 ms later rather than run
                            // at once.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mExpandableRecyclerAdapter != null) {
                                        mExpandableRecyclerAdapter.notifyDataSetChanged();
                                    }
                                    if (mRecyclerAdapter != null) {
                                        mRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, 200);
                        }
                    }
                }

                // Clearing the flag lets later taps start a new overlay download.
                @Override
                public void onErrorResponse(final VolleyError error) {
                    isDownloadingOverlay = false;
                    mContext.hideDialog();
                }
            });
        }
    }

    /**
     * Requires the host to be a RippleOverlayView; after deletion the selection is cleared and
     * every list is redrawn.
     */
    final void deleteApngLayer() {
        ((RippleOverlayView) mLayerView).deleteApngLayer(selectedApngLayer);
        selectedApngLayer = null;
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (mExpandableRecyclerAdapter != null) {
            mExpandableRecyclerAdapter.notifyDataSetChanged();
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One Lottie request at a time; the flag also makes sure a result is applied only once.
     */
    private void downloadAnimatedSticker(final int position, final Sticker sticker, final Stickers stickersList) {
        if (isDownloadingAnimatedStickers) {
            return;
        }
        isDownloadingAnimatedStickers = true;
        // The sticker's image URL serves as both source and Lottie cache key.
        LottieTask<LottieComposition> mLottieTask = LottieCompositionFactory.fromUrl(mContext, sticker.getImgUrl(), sticker.getImgUrl());
        mLottieTask.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                // Clearing the flag before adding the layer means only the first result for this
                // request is applied.
                if (isDownloadingAnimatedStickers) {
                    isDownloadingAnimatedStickers = false;
                    addLottieLayer(position, sticker, result);
                }
            }
        });

        mLottieTask.addFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                // A failed fetch clears the flag and the progress dialog, leaving the selection
                // unchanged.
                isDownloadingAnimatedStickers = false;
                mContext.hideDialog();
            }
        });
    }

    private void addLottieLayer(final int position, final Sticker sticker, LottieComposition result) {
        // Requires a RippleOverlayView host; its Lottie layer list becomes the list counted in
        // edit mode.
        mEditModeArrayList = (ArrayList<GPUImageOverlayFilter.VideoLayer>) ((RippleOverlayView) mLayerView).getLottieLayerList();
        final String mApngPath = Utils.getLottieCachePath(mContext, sticker.getImgUrl());
        // In edit mode the selected layer is replaced in place; without a selected layer the
        // download is dropped after the dialog closes.
        if (isEditMode) {
            if (!TextUtils.isEmpty(mApngPath)) {
                sticker.reinitialize();
                sticker.setPath(mApngPath);
                if (selectedApngLayer == null) {
                    mContext.hideDialog();
                    return;
                }
                mLayerView.updateLottieLayer(selectedApngLayer, mApngPath, sticker, position);

                mSelectedIndex = position;
                mSelectedStickerList = selectedMetaData.getStickers();

                selectedApngLayer.mSelectedIndex = position;
                // The layer remembers its position and numeric group id so the panel can restore
                // the highlight when reopened.
                selectedApngLayer.mSelectedGroupIndex = Integer.parseInt(mSelectedStickerList.getId());
                if (mExpandableRecyclerAdapter != null) {
                    mExpandableRecyclerAdapter.notifyDataSetChanged();
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
            mContext.hideDialog();
            isDownloadingAnimatedStickers = false;
        } else {
            // Outside edit mode a new layer is created, and the highlight moves only once the host
            // reports the layer exists.
            if (!TextUtils.isEmpty(mApngPath)) {
                sticker.reinitialize();
                sticker.setPath(mApngPath);

                ((RippleOverlayView) mLayerView).createAndAddLottieLayer(mApngPath, sticker, position, new GPUImageOverlayFilter.LayerGeneratedListener() {
                    @Override
                    public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer apngLayer) {
                        mSelectedIndex = position;
                        mSelectedStickerList = selectedMetaData.getStickers();
                        apngLayer.mSelectedIndex = position;
                        apngLayer.mSelectedGroupIndex = Integer.parseInt(mSelectedStickerList.getId());
                        if (mExpandableRecyclerAdapter != null) {
                            mExpandableRecyclerAdapter.notifyDataSetChanged();
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The premium check comes before the busy guard, so a paid sticker shows the prompt even while
     * another download runs.
     */
    private void downloadApng(final Sticker sticker, final int position, final Stickers stickersList) {
        if (isPaid(sticker)) {
            showGoPremiumDialog(sticker, stickersList, mSelectedIndex);
        } else {
            if (isDownloadingApng) {
                return;
            }
            isDownloadingApng = true;
            mContext.downloadApng(sticker, stickersList, new Interfaces.OnVideoDownloadListener() {
                @Override
                public void onVideoDownloaded(final String path) {
                    isDownloadingApng = false;
                    // Requires a RippleOverlayView host; its APNG layer list is read after every
                    // successful download.
                    mEditModeArrayList = (ArrayList<GPUImageOverlayFilter.VideoLayer>) ((RippleOverlayView) mLayerView).getApngLayerList();
                    if (isEditMode) {
                        if (!TextUtils.isEmpty(path)) {
                            sticker.reinitialize();
                            sticker.setPath(path);
                            if (selectedApngLayer == null) {
                                mContext.hideDialog();
                                return;
                            }
                            // The selected layer gets the new file before the premium check runs
                            // again.
                            mLayerView.updateApngLayer(selectedApngLayer, path, sticker, position);
                            if (isPaid(sticker)) {
                                showGoPremiumDialog(sticker, stickersList, mSelectedIndex);
                            } else {
                                mSelectedIndex = position;
                                mSelectedStickerList = selectedMetaData.getStickers();
                                selectedApngLayer.mSelectedIndex = position;
                                // Unlike the overlay path, the group id here comes straight from
                                // the list passed in.
                                selectedApngLayer.mSelectedGroupIndex = Integer.parseInt(stickersList.getId());
                                if (mExpandableRecyclerAdapter != null) {
                                    mExpandableRecyclerAdapter.notifyDataSetChanged();
                                }
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                        mContext.hideDialog();
                        isDownloadingApng = false;
                    } else {
                        // In add mode the dialog closes before the layer is built; the flag is
                        // cleared again once the host reports the layer.
                        mContext.hideDialog();
                        if (!TextUtils.isEmpty(path)) {
                            sticker.reinitialize();
                            sticker.setPath(path);

                            ((RippleOverlayView) mLayerView).createAndAddApngLayer(path, sticker, position, new GPUImageOverlayFilter.LayerGeneratedListener() {
                                @Override
                                public void onLayerGenerated(final GPUImageOverlayFilter.VideoLayer apngLayer) {
                                    if (isPaid(sticker)) {
                                        // The prompt gets no group and -1, so there is no earlier
                                        // choice for it to restore.
                                        showGoPremiumDialog(sticker, null, -1);
                                    } else {
                                        mSelectedIndex = position;
                                        mSelectedStickerList = selectedMetaData.getStickers();
                                        apngLayer.mSelectedIndex = position;
                                        apngLayer.mSelectedGroupIndex = Integer.parseInt(stickersList.getId());
                                        if (mExpandableRecyclerAdapter != null) {
                                            mExpandableRecyclerAdapter.notifyDataSetChanged();
                                        }
                                        mRecyclerAdapter.notifyDataSetChanged();
                                    }
                                    isDownloadingApng = false;
                                }
                            });
                        }
                    }
                }

                // Errors clear the busy flag so later taps start a new download.
                @Override
                public void onErrorResponse(final VolleyError error) {
                    mContext.hideDialog();
                    isDownloadingApng = false;
                }
            });
        }
    }

    /**
     * Redraws every list and closes an open premium prompt.
     */
    public void refresh() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (mExpandableRecyclerAdapter != null) {
            mExpandableRecyclerAdapter.notifyDataSetChanged();
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }

        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    /**
     * Rebuilds every tab's view in the unselected style, then the chosen tab in the selected
     * style; tab i is matched to group i of mExpandableStickers.
     */
    private void highLightCurrentTab(TabLayout.Tab tab) {
        Stickers stickerList = (Stickers) tab.getTag();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab unselectedTab = tabLayout.getTabAt(i);
            unselectedTab.setCustomView((View) null);
            unselectedTab.setCustomView(getTabView(mExpandableStickers.get(i)));
            ViewGroup group = (ViewGroup) tabLayout.getChildAt(0);
            View mTabView = group.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTabView.getLayoutParams();
            tabLayout.requestLayout();
        }
        // The chosen tab's unselected view set in the loop is cleared before the selected one
        // replaces it.
        tab.setCustomView((View) null);
        tab.setCustomView(getSelectedTabView(stickerList));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
        tabLayout.requestLayout();
    }

    /**
     * Selected style: semibold text in the selection colour, with the pro icon for premium groups
     * when the user is not premium.
     */
    public View getSelectedTabView(Stickers stickerList) {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_overlay_view, null);
        TextView tabTextView = customView.findViewById(R.id.tabTextView);
        ImageView ivPro = customView.findViewById(R.id.textPro);
        tabTextView.setText(stickerList.getDisplayName());
        if (stickerList.isPremium() && !LoginManager.getInstance().isPremium()) {
            ivPro.setVisibility(View.VISIBLE);
        } else {
            ivPro.setVisibility(View.GONE);
        }
        tabTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorTabSelection));
        tabTextView.setSelected(true);
        FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tabTextView);
        return customView;
    }

    /**
     * Unselected style: regular grey text with the same pro-icon rule.
     */
    public View getTabView(Stickers stickerList) {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_overlay_view, null);
        TextView itemImgClose = customView.findViewById(R.id.tabTextView);
        ImageView ivPro = customView.findViewById(R.id.textPro);
        itemImgClose.setText(stickerList.getDisplayName());
        if (stickerList.isPremium() && !LoginManager.getInstance().isPremium()) {
            ivPro.setVisibility(View.VISIBLE);
        } else {
            ivPro.setVisibility(View.GONE);
        }
        itemImgClose.setTextColor(ContextCompat.getColor(mContext, R.color.grey_color));
        FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, itemImgClose);
        return customView;
    }

    /**
     * One tab per group, tagged with its group so selectTabAndRefresh can read it; does nothing
     * until tabLayout exists.
     */
    private void setTabs(ArrayList<Stickers> twoDList) {
        if (tabLayout != null) {
            for (Stickers stickerList : twoDList) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setTag(stickerList);
                tab.setCustomView(getTabView(stickerList));
                tabLayout.addTab(tab);
            }
        }
    }

    /**
     * Handles the edit strip: -2 adds, -4 deletes, -3 edits the selected layer, and any other
     * value selects the tapped row.
     */
    private void editModeAction(int position, View v) {
        if (position == -2) {
            // Nothing happens on add while the layer list has not been built yet.
            if (mEditModeArrayList != null) {
                // The limit comes from getMaxSupportedLayer, so a third layer is the last one
                // allowed.
                if (mEditModeArrayList.size() >= getMaxSupportedLayer()) {
                    mContext.showOkayAlert(R.string.error_max_layer_reached);
                    return;
                }
                // Users without premium may place only one layer; trying to add a second shows the
                // prompt instead.
                if (mEditModeArrayList != null && mEditModeArrayList.size() > 0 && !LoginManager.getInstance().isPremium()) {
                    if (goProWarningDialog == null) {
                        goProWarningDialog = new GoProWarningDialog(mContext);
                    }
                    goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mLayerView.pausePlayback();
                            if (mRecyclerAdapter != null) {
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                            if (mExpandableRecyclerAdapter != null) {
                                mExpandableRecyclerAdapter.notifyDataSetChanged();
                            }

                            if (mRecyclerAdapter != null) {
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Passing null asks the listener to start placing a new layer.
                    pulseListener.enablePulseMode(null);
                }
            }
        } else if (position == -4) {
            // After deletion the strip is rebuilt from the updated list, or emptied when no layer
            // is left.
            pulseListener.deletePulse(selectedApngLayer);
            setSelectedApngLayer(null);

            ArrayList<GPUImageOverlayFilter.VideoLayer> mPulseList = pulseListener.getPulseList();
            if (mPulseList.size() > 0) {
                inflateAddPulseLayout(mPulseList);
            } else if (llPulseLayout != null) {
                llPulseLayout.removeAllViews();
            }
        } else if (position == -3) {
            // The layer's type is switched back to the matching picker type before updatePulse, so
            // the picker for its kind is opened.
            if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
                selectedApngLayer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.APNG);
            } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT) {
                selectedApngLayer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS);
            }
            if (viewType == GPUImageOverlayFilter.VIEW_TYPE.OVERLAY_EDIT) {
                selectedApngLayer.setViewType(GPUImageOverlayFilter.VIEW_TYPE.OVERLAY);
            }
            pulseListener.updatePulse(selectedApngLayer, pulseListener);
        } else {
            // Row taps recover the layer tagged on the image in onBindViewHolder, select it,
            // enable the tools and make it the host's current layer.
            GPUImageOverlayFilter.VideoLayer videoLayer = (GPUImageOverlayFilter.VideoLayer) v.findViewById(R.id.imgFilter).getTag();
            setSelectedApngLayer(videoLayer);
            setEditToolsVisibility();
            ((RippleOverlayView) mLayerView).setmCurrentLayer(videoLayer, true);
            ((RippleOverlayView) mLayerView).invalidate();
            setEditViewSelection(v, true);
        }
    }

    /**
     * Redraws the strip so the highlight follows the mSelectedIndex set by setSelectedApngLayer.
     */
    public void setEditViewSelection(View v, boolean isClicked) {
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the strip's contents with a new list and adapter sized to the pulse list;
     * mEditModeArrayList then points at that same list.
     */
    private void inflateAddPulseLayout(ArrayList<GPUImageOverlayFilter.VideoLayer> mPulseList) {
        if (llPulseLayout != null) {
            llPulseLayout.removeAllViews();
        }
        LinearLayout llLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLayout.setOrientation(LinearLayout.HORIZONTAL);
        llLayout.setLayoutParams(params);
        mEditModeArrayList = mPulseList;
        mRecyclerViewEditMode = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerViewEditMode.setPadding(padding, padding, padding, padding);
        mRecyclerViewEditMode.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerAdapter = new BrinotoRecyclerAdapter();
        mRecyclerAdapter.setParamaters(mPulseList.size(), this);
        mRecyclerViewEditMode.setAdapter(mRecyclerAdapter);
        llLayout.addView(mRecyclerViewEditMode);

        // Scrolls to the selected layer, or to position -1 when none is selected.
        mRecyclerViewEditMode.scrollToPosition(mSelectedIndex);
        BrinotoEventBus.getDefault().register(this);
        llPulseLayout.addView(llLayout);
    }

    /**
     * Must run before getPopulatedView for an edit type, since the edit views read pulseListener;
     * it also turns on edit mode.
     */
    public void setEditLayer(GPUImageOverlayFilter.VideoLayer selectedApngLayer, PulseListener pulseListener) {
        this.selectedApngLayer = selectedApngLayer;
        this.pulseListener = pulseListener;
        isEditMode = true;
    }

    /**
     * Requires an edit view to be built, since it touches the button fields assigned there; with
     * no layer selected, edit and delete are greyed and stop taking clicks.
     */
    public void setEditToolsVisibility() {
        if (selectedApngLayer == null) {
            viewAlphaDelete.setVisibility(View.VISIBLE);
            viewAlphaEdit.setVisibility(View.VISIBLE);
            imgEditPulse.setClickable(false);
            imgDeletePulse.setClickable(false);
            ((ImageView) imgEditPulse).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_edit_disabled));
            ((ImageView) imgDeletePulse).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_delete_disable));
        } else {
            viewAlphaDelete.setVisibility(View.GONE);
            viewAlphaEdit.setVisibility(View.GONE);
            ((ImageView) imgEditPulse).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_edit_black));
            ((ImageView) imgDeletePulse).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_delete_black));
            imgEditPulse.setClickable(true);
            imgDeletePulse.setClickable(true);
        }
    }

    /**
     * Layer limit checked when adding in editModeAction; it is 3 for every view type.
     */
    private int getMaxSupportedLayer() {
        if (viewType == GPUImageOverlayFilter.VIEW_TYPE.APNG_EDIT) {
            return 3;
        } else if (viewType == GPUImageOverlayFilter.VIEW_TYPE.ANIMATED_STICKERS_EDIT) {
        }
        return 3;
    }

    /**
     * Points the highlight at the layer's index in the pulse list, found by uuid; with several
     * matches the last one wins, and null clears the highlight.
     */
    public void setSelectedApngLayer(GPUImageOverlayFilter.VideoLayer selectedApngLayer) {
        this.selectedApngLayer = selectedApngLayer;
        if (selectedApngLayer != null) {
            if (pulseListener != null) {
                int i = -1;
                for (GPUImageOverlayFilter.VideoLayer videoLayer : pulseListener.getPulseList()) {
                    i++;
                    if (videoLayer.getUuid() == selectedApngLayer.getUuid()) {
                        mSelectedIndex = i;
                    }
                }
            }
        } else {
            mSelectedIndex = -1;
        }
    }

    /**
     * With a highlight present, downloads the sticker at position again, passing mSelectedIndex as
     * the download position, and records the tapped group as the current metadata.
     */
    private void resetApngPositionAfterProClick(final Stickers stickersList, final int position) {
        if (mSelectedIndex == -1) {
            return;
        }
        final Sticker sticker = (Sticker) stickersList.getArrlistItem().get(position);
        if (!Utils.hasInternetAccess() && TextUtils.isEmpty(sticker.getPath())) {
            mContext.showNetworkErrorAlert();
        } else {
            downloadApng(sticker, mSelectedIndex, stickersList);
            mRecyclerView.scrollToPosition(mSelectedIndex);
            if (this.selectedMetaData == null) {
                this.selectedMetaData = new StickerMetadata(position, stickersList);
            } else if (selectedMetaData instanceof StickerMetadata) {
                this.selectedMetaData.setPosition(position);
                this.selectedMetaData.setStickers(stickersList);
            }
        }
    }

    /**
     * Marks the tapped view as selected, takes its tag as the selected layer and updates the edit
     * buttons.
     */
    private void setEditItemClickAction(View v) {
        if (lastSelectedView != null) {
            lastSelectedView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_color));
            lastSelectedView.setSelected(false);
        }
        final GPUImageOverlayFilter.VideoLayer videoLayer = (GPUImageOverlayFilter.VideoLayer) v.getTag();
        v.setSelected(true);
        selectedApngLayer = videoLayer;
        setEditToolsVisibility();
    }

    /**
     * Index of the first group whose id matches case-insensitively; -1 for a null list or no
     * match.
     */
    private int getSelectedIndexGroup(String selectedID, ArrayList<Stickers> list) {
        if (list != null) {
            for (Stickers stickers : list) {
                if ((stickers.getId() + "").equalsIgnoreCase(selectedID)) {
                    return list.indexOf(stickers);
                }
            }
        }
        return -1;
    }

    public Interfaces.AudioSelectedListener getAudioSelectedListener() {
        return audioSelectedListener;
    }

    public void setAudioSelectedListener(Interfaces.AudioSelectedListener mAudioSelectedListener) {
        this.audioSelectedListener = mAudioSelectedListener;
    }

    /**
     * Recomputes the add button's pro badge; does nothing until an edit view exists.
     */
    public void updateEditApngPro() {
        if (layoutContainer != null) {
            layoutContainer.findViewById(R.id.textAddPro).setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Dismisses the premium prompt, which onClick may have given an audio URI.
     */
    public void pauseAudioPlayback() {
        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    public HorizontalExpandableStickersAdapter getExpandableRecyclerAdapter() {
        return mExpandableRecyclerAdapter;
    }

    public GPUImageOverlayFilter.VIEW_TYPE getViewType() {
        return viewType;
    }

    public void setPulseListener(PulseListener mPulseListener) {
        pulseListener = mPulseListener;
    }

    /**
     * Delivered on the main thread, and only while this object is registered by one of the inflate
     * methods; it redraws the pro badges and closes the prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent purchaseFinishedEvent) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (mExpandableRecyclerAdapter != null) {
            mExpandableRecyclerAdapter.notifyDataSetChanged();
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }

        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    /**
     * Undoes the registrations made when panels were built.
     */
    public void unregister() {
        BrinotoEventBus.getDefault().unregister(this);
    }

    public void setAdjustMode(boolean isAdjustMode) {
        this.isAdjustMode = isAdjustMode;
    }

    /**
     * Shows the premium prompt without setting an audio URI; dismissing it pauses playback and
     * redraws the list.
     */
    public void setAudioGoProWarning(String path) {
        if (goProWarningDialog == null) {
            goProWarningDialog = new GoProWarningDialog(mContext);
        }
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mLayerView.pausePlayback();
                if (mRecyclerAdapter != null) {
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public RecyclerView getmRecyclerViewEditMode() {
        return mRecyclerViewEditMode;
    }

    public ArrayList<GPUImageOverlayFilter.VideoLayer> getmEditModeArrayList() {
        return mEditModeArrayList;
    }

    public Interfaces.OnStickerUpdateListener getOnStickerUpdateListener() {
        return onStickerUpdateListener;
    }

    public void setOnStickerUpdateListener(Interfaces.OnStickerUpdateListener onStickerUpdateListener) {
        this.onStickerUpdateListener = onStickerUpdateListener;
    }

    /**
     * Host contract. The APNG, Lottie and delete paths also cast the host to RippleOverlayView, so
     * it must be that class for them.
     */
    public interface ILayerView {
        void updateLayer();

        int getAnimationMode();

        BaseFragment getFragment();

        void updateVideoLayer(GPUImageOverlayFilter.VideoLayer videoLayer, String path, Sticker sticker, int position, int groupIndex);

        GPUImageOverlayFilter.VideoLayer getCurrentLayer();

        void updateApngLayer(GPUImageOverlayFilter.VideoLayer selectedApngLayer, String path, Sticker sticker, int position);

        GPUImageOverlayFilter.VideoLayer getCurrentApngLayer();

        void pausePlayback();

        void resetOverlay();

        GPUImageOverlayFilter.VideoLayer getCurrentLottieLayer();

        void updateLottieLayer(GPUImageOverlayFilter.VideoLayer selectedApngLayer, String mApngPath, Sticker sticker, int position);
    }

    /**
     * Supplies the layers shown in the edit strip; getPulseList gives both the rows and their
     * count.
     */
    public interface PulseListener {
        void enablePulseMode(GPUImageOverlayFilter.VideoLayer apngLayer);

        GPUImageOverlayFilter.VideoLayer addPulse(Filters.Filter filter);

        int deletePulse(GPUImageOverlayFilter.VideoLayer videoLayer);

        int updatePulse(GPUImageOverlayFilter.VideoLayer videoLayer, PulseListener pulseListener);

        ArrayList<GPUImageOverlayFilter.VideoLayer> getPulseList();
    }

    /**
     * Caches the row's subviews; findViewById returns null for any id missing from the inflated
     * layout.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private SVGImageView filterImage;
        private View viewBg;
        ImageView imgNone;
        private View alphaView;
        private TextView titleFilter;
        private ImageView imgShuffle;
        private TextView textPro;
        private View foreground_view;
        private LottieAnimationView lottieAnimationView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.imgFilter);
            imgNone = itemView.findViewById(R.id.imgNone);
            viewBg = itemView.findViewById(R.id.viewBg);
            titleFilter = itemView.findViewById(R.id.titleFilter);
            imgShuffle = itemView.findViewById(R.id.imgShuffle);
            alphaView = itemView.findViewById(R.id.alphaView);
            textPro = itemView.findViewById(R.id.textPro);
            foreground_view = itemView.findViewById(R.id.foreground_view);
            lottieAnimationView = itemView.findViewById(R.id.squarImageView);
            // Fonts are set only when the title view exists in the inflated row layout.
            if (titleFilter != null) {
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{titleFilter, textPro});
            }
        }
    }
}
