/*
 * Setters only store fields that onCreateView reads once, so the url and title must be set before
 * the view is created; a later call does not change a page already built. A progress view follows
 * each load through the WebViewClient. onDestroyView destroys the WebView and clears it, so back
 * presses after that go straight to BaseFragment.
 */
package com.chrome.tabs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brinoto.R;
import com.brinoto.actionbar.ActionBarGeneric;
import com.brinoto.fragments.BaseFragment;

/**
 * An in-app web page (terms, privacy policy, links without a Custom Tabs browser): loads the url
 * in a WebView, with a title bar when a title is set. Back goes back in the page's history first.
 */
public class WebViewFragment extends BaseFragment {
    private String mUrl;
    private String mTitle;
    private WebView mWebView;

    /**
     * Read only in onCreateView; a null or empty url loads nothing and hides the progress.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Only a non-empty title adds the ActionBarGeneric and makes the bar visible.
        if (!TextUtils.isEmpty(mTitle)) {
            FrameLayout titleBar = mView.findViewById(R.id.webViewTitleBar);
            titleBar.addView(new ActionBarGeneric(mContext, mTitle));
            titleBar.setVisibility(View.VISIBLE);
        }
        final View progress = mView.findViewById(R.id.webViewProgress);
        mWebView = mView.findViewById(R.id.webViewPage);
        // The progress shows on every page start and hides on every finish, so following a link
        // toggles it again.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            // Without a load, onPageFinished never fires, so the progress is hidden here;
            // otherwise it would stay in its layout state.
            progress.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The reference is nulled after destroy so that onBackPressed skips the history check once
        // the view is gone.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
