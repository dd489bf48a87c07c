/*
 * Inserts loaded ads into a RecyclerView data list and binds them. tryInsertAdDataToAdapterData
 * places pending ads from FeedAdContainer every feedDistance items and, once the pool is empty,
 * calls loadMoreAd, which asks AdManager for a handler per configured position with a non-zero
 * ratio. Handlers report through onAdLoad, which fills the container and signals the listener. The
 * adapter routes getItemViewType, container creation and binding through this class, which uses
 * the ad-to-handler map to tell ads from content and the collected view-type set to recognise ad
 * types.
 */
package main.com.advertisement.uniad.core.feed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import main.com.advertisement.R;
import main.com.advertisement.uniad.core.AbstractAdHandler;
import main.com.advertisement.uniad.core.AdManager;
import main.com.advertisement.uniad.core.IAdHandler;
import main.com.advertisement.uniad.core.IAdLoadListener;
import main.com.advertisement.uniad.core.IRecyclableAdHandler;
import main.com.advertisement.uniad.core.config.AdContext;
import main.com.advertisement.uniad.core.config.AdPosition;
import main.com.advertisement.uniad.core.config.AdPositionItem;
import main.com.advertisement.uniad.core.config.MultiItemAppPosition;
import main.com.advertisement.uniad.core.view.AdvertisementFrameLayout;

/**
 * 这是一个feed流时，处理feed流内插广告的辅助类
 *      1、可以选择通过两种模式接入广告
 *          1.1、按照内容接入的方式，ViewType都只有一种
 *          1.2、按照模板接入的方式，这是的ViewType可能会多样化
 *      2、可以按照配置的权重从多个广告位拉取
 */
public class FeedAdHelper implements IAdLoadListener {

    /**
     * 非模板方式接入的广告统一使用的ViewType
     */
    private static final int ADAPTER_TYPE_AD = 199999032;
    /**
     * 所有可能的广告ViewType
     */
    private HashSet<Integer> mAllPossibleViewTypes = new HashSet<Integer>();
    /**
     * Index in the target list of the last inserted ad, or -1 when none is in the current list; it
     * is also how a replaced list is detected.
     */
    private int mLastInsertedAdPositionInTargetList = -1;

    private FeedAdContainer mFeedAdContainer = new FeedAdContainer();

    /**
     * Time of the last load attempt in milliseconds, used to allow at most one attempt per 500ms.
     */
    private long mLastLoadFireTime = -1;
    protected String mAppAdPositionName;
    private IFeedAdLoadListener mFeedAdLoadListener;
    protected AdContext mAdContext;
    private AdManager mAdManager;
    private MultiItemAppPosition mDisplayConfig;

    public FeedAdHelper(String appAdPositionName, IFeedAdLoadListener feedAdLoadListener, AdContext adContext, AdManager adManager) {
        this.mAppAdPositionName = appAdPositionName;
        this.mFeedAdLoadListener = feedAdLoadListener;
        this.mAdContext = adContext;
        this.mAdManager = adManager;
        // The cast requires this name's display config to be a MultiItemAppPosition; a null config
        // means no ad is ever loaded or inserted.
        this.mDisplayConfig = (MultiItemAppPosition) adManager.getAdConfig().getDisplayConfig(mAppAdPositionName);
        // Registered up front so isAdType recognises non-template ads before any handler has
        // loaded.
        this.mAllPossibleViewTypes.add(ADAPTER_TYPE_AD);
    }

    /**
     * 对展示配置中的每一个AdPosition进行广告拉取，回调内容在onAdLoad、onAdLoadError
     * 500ms内的重复请求会被忽略
     * @return              是否有广告位开始拉取
     */
    private synchronized boolean loadMoreAd() {
        if (mDisplayConfig == null) {
            Log.d("adman", "No display config, won't show any ad for " + mAppAdPositionName);
            return false;
        }
        long curTime = System.currentTimeMillis();
        // The timestamp is updated before any position is tried, so an attempt that creates no
        // handler still blocks retries for 500ms.
        if (curTime - mLastLoadFireTime < 500L) {
            Log.d("adman", "Ignore loadMoreAd request, too frequent request, no more than 500ms since last request.");
            return false;
        }
        mLastLoadFireTime = curTime;
        // True when at least one position created a handler, not when ads arrived; results come
        // later through onAdLoad or onAdLoadError.
        boolean anySuccess = false;
        // 展示系数为0的广告位不拉取
        for (AdPositionItem adPositionItem : mDisplayConfig.displayConfigItemList) {
            AdPosition adPosition = adPositionItem.adPositionConfig;
            if (adPositionItem.displayRatio != 0) {
                boolean success = loadSingleAdPosition(adPositionItem.displayRatio, adPosition, mAdContext, mAdManager);
                if (success) {
                    anySuccess = true;
                }
            }
        }
        return anySuccess;
    }

    /**
     * 进行单个广告的拉取
     * @param displayRatio              广告展示的系数
     * @param adPosition                当前广告位应该展示的广告配置信息
     * @param adContext                 广告上下文
     * @param adManager                 广告管理器
     * @return                          是否创建了handler并开始拉取
     */
    private boolean loadSingleAdPosition(int displayRatio, AdPosition adPosition, AdContext adContext, AdManager adManager) {
        Log.d("adman", "Going to load feed ad from ad position: " + adPosition);
        // A null handler means this position cannot be served and counts as not started.
        IAdHandler adHandler = adManager.createAdHandler(adPosition, adContext);
        if (adHandler != null) {
            adHandler.load(mAppAdPositionName, displayRatio, this, adManager.getAdLogger());
            // View types are only ever added to the set, so types from every handler created so
            // far stay recognised.
            if (adHandler instanceof IRecyclableAdHandler) {
                // 记录模板方式接入的handler所有可能的ViewType，供isAdType判断
                int[] allPossibleViewTypes = ((IRecyclableAdHandler) adHandler).getAllPossibleViewTypes();
                for (int viewType : allPossibleViewTypes) {
                    mAllPossibleViewTypes.add(viewType);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从广告位获取处理到原始数据后的回调
     * @param loadedAdDataList              广告位拉取的原始的广告数据
     * @param adPosition                    广告位配置
     * @param adHandler                     广告处理器
     */
    @Override
    public void onAdLoad(Collection loadedAdDataList, AdPosition adPosition, IAdHandler adHandler) {
        // Null or empty results are only logged; the listener is told only when the container
        // actually grew.
        if (loadedAdDataList != null && loadedAdDataList.size() != 0) {
            Log.d("adman", "Load " + loadedAdDataList.size() + " ad from " + adPosition);
            // 这个方法会将对应广告位拉到的广告内容和handler进行映射。
            mFeedAdContainer.addAll(loadedAdDataList, adHandler);
            if (mFeedAdLoadListener != null) {
                // 告知feed流有新的广告可以展示了
                mFeedAdLoadListener.onFeedAdAvailable();
            }
        } else {
            Log.d("adman", "Load no ad from " + adPosition);
        }
    }

    @Override
    public void onAdLoadError(String code, String msg, AdPosition adPosition) {
        Log.d("adman", "Failed loading ad " + code + ", " + msg + ". " + adPosition.toString());
    }

    /**
     * 从上次插入的位置开始，每隔stepSize条数据插入一条广告，广告池空了之后拉取更多广告
     *
     * @param allData       adapter的数据列表
     * @param adapter       插入了广告之后需要刷新的adapter
     * @return              本次插入的广告个数
     */
    public int tryInsertAdDataToAdapterData(ArrayList allData, RecyclerView.Adapter adapter) {
        // Empty input or a missing config inserts nothing and does not trigger a load.
        if (allData != null && allData.size() != 0) {
            if (mDisplayConfig == null) {
                return 0;
            } else {
                int events = 0;
                int stepSize = mDisplayConfig.feedDistance;

                int startPoi = mLastInsertedAdPositionInTargetList;
                // If the stored index is past the end or no longer holds a known ad, the list is
                // treated as replaced: insertion restarts from the top and the container is reset,
                // which also forgets the handlers of earlier ads.
                if (startPoi >= 0 && (startPoi >= allData.size() || !isAdItem(allData.get(startPoi)))) {
                    // 上次插入的位置已经不是广告了，说明列表换了，重置插入位置和广告池
                    Log.d("adman", "Target list is not same as before, reset last inserted feed ad position in target list to -1");
                    startPoi = -1;
                    this.mFeedAdContainer.reset();
                }
                mLastInsertedAdPositionInTargetList = startPoi;

                Log.d("adman", "Going to insert feed ad into target list, starting from " + startPoi + ", stepSize " + stepSize);

                if (this.mFeedAdContainer.hasMore()) {
                    int i = startPoi;
                    // Example with stepSize 3, startPoi -1, ten items and two pending ads: i
                    // becomes 3 and an ad goes there, the list grows to 11, i becomes 7 and the
                    // second ad goes there, then i becomes 11 and the empty pool ends the loop,
                    // leaving three content items before each ad.
                    while (i < allData.size()) {
                        i = i + stepSize + 1;
                        // The >= lets i equal the size, so an ad can be appended at the very end
                        // of the list.
                        if (allData.size() >= i && this.mFeedAdContainer.hasMore()) {
                            allData.add(i, this.mFeedAdContainer.nextAd());
                            ++events;
                            mLastInsertedAdPositionInTargetList = i;
                        } else {
                            break;
                        }
                    }
                    if (events > 0) {
                        // One full refresh for the whole batch rather than per-item notifications.
                        adapter.notifyDataSetChanged();
                    }

                    Log.d("adman", "Inserted " + events + " feed ad into adapter");
                }

                // Loading starts after insertion, so ads from this request can only be inserted by
                // a later call.
                if (!mFeedAdContainer.hasMore()) {
                    Log.d("adman", "Feed ad pool depleted, request to fetch more.");
                    // 当前的广告的内容池已经空了，需要进行一次广告拉取
                    loadMoreAd();
                }

                return events;

            }
        } else {
            return 0;
        }
    }

    /**
     * 判断数据是否是插入的广告数据
     * @param data
     * @return
     */
    public boolean isAdItem(Object data) {
        // Looks in the handler map, so it stays true for ads already served and turns false for
        // everything after a reset.
        return this.mFeedAdContainer.contains(data);
    }

    public boolean isAdType(int viewType) {
        return mAllPossibleViewTypes.contains(viewType);
    }

    /**
     * 在adapter需要绑定viewHolder的时候被调用，此处需要根据数据是否是广告数据做不同的绑定方式
     *
     * @param holder       holder
     * @param data         adapter中的原始数据
     * @return             是否是广告并已绑定
     */
    public boolean bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // A null handler means the data is not a known ad and the caller should bind it as
        // content.
        IAdHandler adHandler = mFeedAdContainer.getAdHandler(data);

        if (adHandler == null) {
            return false;
        }

        // 优先使用R.id.ad_root作为广告容器，没有的话使用itemView
        ViewGroup adContainer = holder.itemView.findViewById(R.id.ad_root);
        if (adContainer == null) {
            // Without an ad_root, itemView must itself be a ViewGroup, as the container from
            // createAdContainerIfNecessary is.
            adContainer = (ViewGroup) holder.itemView;
        }

        View content = null;
        // Template handlers manage their own views: any ratio left on a recycled container is
        // cleared, and a single existing child is passed as content for reuse, otherwise content
        // stays null.
        if (adHandler instanceof IRecyclableAdHandler) {
            if (adContainer instanceof AdvertisementFrameLayout) {
                ((AdvertisementFrameLayout) adContainer).clearSizeRatio();
            }

            if (adContainer.getChildCount() == 1) {
                content = adContainer.getChildAt(0);
            }

            ((IRecyclableAdHandler) adHandler).bind(mAppAdPositionName, data, content, adContainer, mAdManager.getAdLogger());
        } else {
            // 按广告位配置设置容器的宽高比
            if (adContainer instanceof AdvertisementFrameLayout) {
                // The ratio is applied only when the handler exposes its position config through
                // AbstractAdHandler; otherwise the container keeps whatever ratio it had.
                if (adHandler instanceof AbstractAdHandler) {
                    AdManager.setContainerAspectRatio(((AbstractAdHandler) adHandler).getAdPositionConfig(),
                            mDisplayConfig, (AdvertisementFrameLayout) adContainer);
                }
            }

            adHandler.show(mAppAdPositionName, data, adContainer, mAdManager.getAdLogger());
        }

        return true;
    }

    /**
     * Template handlers choose the type, other ads share ADAPTER_TYPE_AD, and content keeps
     * defaultViewType.
     */
    public int getItemViewType(Object data, int defaultViewType) {
        IAdHandler adHandler = mFeedAdContainer.getAdHandler(data);
        if (adHandler == null) {
            return defaultViewType;
        } else if (adHandler instanceof IRecyclableAdHandler) {
            return ((IRecyclableAdHandler) adHandler).getViewType(data, defaultViewType);
        } else {
            return ADAPTER_TYPE_AD;
        }
    }

    /**
     * Returns a full-width, wrap-content AdvertisementFrameLayout for any registered ad type and
     * null otherwise, leaving the caller to inflate its own view.
     */
    public ViewGroup createAdContainerIfNecessary(ViewGroup parent, int viewType) {
        if (isAdType(viewType)) {
            AdvertisementFrameLayout adContainer = new AdvertisementFrameLayout(parent.getContext());

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.setLayoutParams(layoutParams);
            return adContainer;
        } else {
            return null;
        }
    }

    /**
     * Called from onAdLoad whenever a load adds ads to the pool.
     */
    public interface IFeedAdLoadListener {
        void onFeedAdAvailable();
    }

}
