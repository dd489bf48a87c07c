/*
 * Pools loaded feed ads: addAll appends each batch to a permanent list and a pending queue and
 * maps every ad to the handler that loaded it. nextAd takes from the head of the queue, while the
 * map keeps answering for served ads, so inserted items can still be recognised and bound later;
 * reset drops all three together.
 */
package main.com.advertisement.uniad.core.feed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import main.com.advertisement.uniad.core.IAdHandler;

public class FeedAdContainer {
    /**
     * Pending ads in load order; nextAd removes index 0, so ads are served first in, first out.
     */
    private ArrayList mCurrentServedAdList = new ArrayList();

    private ArrayList mAllAdList = new ArrayList();
    /**
     * Keyed by equals/hashCode, so an ad equal to one already present replaces that entry's
     * handler with the newer one.
     */
    private HashMap<Object, IAdHandler> mAdToHandlerMap = new HashMap<Object, IAdHandler>();

    /**
     * 填充广告集合，并记录每个广告对应的handler
     *
     * @param singleAdPositionLoadedContent         从广告位拉到的广告集合
     * @param adHandler                             广告处理器
     */
    void addAll(Collection singleAdPositionLoadedContent, IAdHandler adHandler) {
        mAllAdList.addAll(singleAdPositionLoadedContent);
        mCurrentServedAdList.addAll(singleAdPositionLoadedContent);
        for (Object o : singleAdPositionLoadedContent) {
            mAdToHandlerMap.put(o, adHandler);
        }
    }

    /**
     * 获取当前广告集合中的第一个广告元素
     *
     * @return              取出的广告元素，如果当前广告集合为空，则返回空
     */
    Object nextAd() {
        if (mCurrentServedAdList.size() > 0) {
            return mCurrentServedAdList.remove(0);
        } else {
            return null;
        }
    }

    /**
     * 获取广告对应的handler
     * @param nextAd
     * @return
     */
    IAdHandler getAdHandler(Object nextAd) {
        return mAdToHandlerMap.get(nextAd);
    }

    /**
     * 广告存在mAdToHandlerMap中，就是对广告内容和handler做一个绑定关系
     * 通过这个映射，可以直接拿到这个对象对应的handler
     */
    boolean contains(Object object) {
        // Checks the map rather than the pending queue, so ads already handed out still count as
        // ads.
        return mAdToHandlerMap.containsKey(object);
    }

    IAdHandler getHandler(Object object) {
        return mAdToHandlerMap.get(object);
    }

    /**
     * 把所有已加载的广告重新加入待分发列表
     */
    void reuse() {
        // Appends every loaded ad after the ones still pending, in load order.
        mCurrentServedAdList.addAll(mAllAdList);
    }

    /**
     * 返回当前容器中已加载的广告个数
     * @return
     */
    int loadedAdCount() {
        return mAllAdList.size();
    }

    /**
     * 当前容器中所有容器内的广告失效
     */
    void reset() {
        mCurrentServedAdList.clear();
        mAllAdList.clear();
        mAdToHandlerMap.clear();
    }

    /**
     * 是否还有待分发的广告
     * @return
     */
    boolean hasMore() {
        return mCurrentServedAdList.size() > 0;
    }
}
