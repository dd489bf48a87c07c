package com.brinoto.managers;

/**
 * Holds the editor page a deep link asked for, read when the editor opens. No link is pending
 * unless one was delivered: then the page is 0 and the page parameters are null, and the editor
 * keeps its default page.
 */
public class DeeplinkManager {
    private static DeeplinkManager sInstance;

    private int mPage;
    private String mPageParams;

    public static synchronized DeeplinkManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeeplinkManager();
        }
        return sInstance;
    }

    /**
     * The page id the deep link opens, or 0 when none is pending.
     */
    public int getPage() {
        return mPage;
    }

    /**
     * The page parameters of the deep link (e.g. "audio", "overlay/&lt;id&gt;"), or null.
     */
    public String getPageParams() {
        return mPageParams;
    }
}
