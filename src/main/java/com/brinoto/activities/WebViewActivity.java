/*
 * Shows a web page inside a WebView, with the URL, title and a translucent flag taken from intent
 * extras. JavaScript and DOM storage are enabled, the app cache is turned off and the page is
 * requested with the application's header parameters. The page's script can call performAction
 * through the registered interface, which hands a VIEW intent back to the caller as the activity
 * result and closes the screen. Lifecycle callbacks pause, resume and destroy the WebView.
 */
package com.brinoto.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.AppBaseFragment;

public class WebViewActivity extends AppBaseActivity {

    private WebView webView;
    private String webUrl;
    private String actionBarTitle;
    private ProgressBar progressBar;
    /**
     * Set from the "param2" extra; when true the action bar is hidden and the cache is bypassed.
     */
    private boolean isTransluent;

    private void populateView() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        TextView textView = findViewById(R.id.actionBarTitle);
        textView.setText(actionBarTitle);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // With a null or empty URL the WebView is left unconfigured and nothing is loaded.
        if (!TextUtils.isEmpty(webUrl)) {
            setWebView();
        }
    }

    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());

        // Cache is skipped and the action bar hidden only in translucent mode.
        if (isTransluent) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

             findViewById(R.id.actionBar).setVisibility(View.GONE);
        }
        // Page script reaches performAction under the name InappNotificationInterface.
        webView.addJavascriptInterface(
                new MyJavascriptInterface(this),
                "InappNotificationInterface"
        );
        // Loads with the extra request headers supplied by the application.
        webView.loadUrl(webUrl, BrinoToApplication.getInstance().getHeaderParams());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_activity);
        webUrl = getIntent().getStringExtra("param");
        actionBarTitle = getIntent().getStringExtra("param1");
        isTransluent = getIntent().getBooleanExtra("param2", false);
        // Must run after the extras are read, because it uses the URL and title.
        populateView();
    }


    /**
     * Only updates the field; the visible title is set once in populateView, so a later call does
     * not change what is shown.
     */
    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

    @Override
    public void changeFragment(AppBaseFragment fragment) {

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Nulled so the null checks in onPageFinished and the lifecycle methods skip a
            // destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
            // process, not just this one; onResume resumes them again.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link loading inside this WebView instead of handing it
            // to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The progress bar is hidden and the WebView shown once any page finishes loading.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(
                WebView view,
                SslErrorHandler handler,
                SslError error
        ) {
            // Never load pages whose certificate failed validation.
            handler.cancel();
        }
    }

    public class MyJavascriptInterface {
        Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void performAction(String toast, String method) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("param2", method);
            intent.setData(Uri.parse(toast));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
