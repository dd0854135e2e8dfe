/*
 * Runs on the main thread to build the banner after an ad response. It inflates the banner layout
 * into CallAdView's inner layout, sets up the WebView, loads the ad HTML and wires the click view.
 * It works directly on CallAdView's package-private fields, reading the ad fields UpdateScriptUI
 * stored and writing mWebview and mClickView back. Success is reported through a further post, so
 * onLoadedAdInfo(true) comes after this run has finished.
 */
package com.fennera.call.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewLoader implements Runnable {
    final CallAdView callAdView;
    final String html;

    WebViewLoader(CallAdView callAdView, String html) {
        this.callAdView = callAdView;
        this.html = html;
    }

    @Override
    public void run() {
        // With mMainLayout as the root, the inflated views are attached to it, so the findViewById
        // calls below search them.
        View.inflate(callAdView.mContext, R.layout.callad_banner_layout, callAdView.mMainLayout);

        callAdView.mWebview = callAdView.mMainLayout.findViewById(R.id.webview);
        callAdView.mClickView = callAdView.mMainLayout.findViewById(R.id.click_view);
        // A layout without the webview id counts as no fill, and the inflated views are removed
        // again.
        if (callAdView.mWebview == null) {
            callAdView.mMainLayout.removeAllViews();
            if (callAdView.mICallAdCallback != null) {
                callAdView.mICallAdCallback.onLoadedAdInfo(false, "No fill");
            }
            return;
        }
        callAdView.mWebview.setClickable(false);
        WebSettings mWebSettings = callAdView.mWebview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);
        // Web database storage goes to an app-private directory named database, which getDir
        // creates if it does not exist.
        String databasePath = callAdView.mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDatabasePath(databasePath);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkLoads(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        callAdView.mWebview.setVerticalScrollBarEnabled(false);
        callAdView.mWebview.setHorizontalScrollBarEnabled(false);
        // Touches are consumed here; clicks go through the click view instead
        callAdView.mWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        callAdView.mWebview.setWebChromeClient(new ChromeClient());

        callAdView.mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its scheme, loads inside the banner WebView.
                view.loadUrl(url);
                return true;  // WebView 에서 여는경우
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError : " + error.getDescription());
                LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError url : " + request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        if (callAdView.mWebview != null) {
            callAdView.mWebview.loadDataWithBaseURL("https://mediacategory.com", html, "text/html; charset=utf-8", "UTF-8", null);
            // Click priority: a non-empty detailHtml opens DetailActivity, else a non-empty lUrl
            // opens the browser, else the call URL is registered and cTel goes to onAdClicked;
            // fields missing from the response are empty strings and fall through to the next
            // branch.
            callAdView.mClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!TextUtils.isEmpty(callAdView.detailHtml)) {
                            if (callAdView.mICallAdCallback != null) {
                                callAdView.mICallAdCallback.onDetailPage();
                            }
                            Intent intent = new Intent(callAdView.mContext, DetailActivity.class);
                            // NEW_TASK lets a non-Activity context start the activity; the
                            // transition override below applies only when the context is an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("curl", callAdView.cUrl);
                            intent.putExtra("html", callAdView.detailHtml);
                            callAdView.mContext.startActivity(intent);
                            if (callAdView.mContext instanceof Activity) {
                                ((Activity) callAdView.mContext).overridePendingTransition(R.anim.callview_in, R.anim.callview_out);
                            }
                        } else if (!TextUtils.isEmpty(callAdView.lUrl)) {
                            if (callAdView.mICallAdCallback != null) {
                                callAdView.mICallAdCallback.onDetailPage();
                            }
                            callAdView.runBrowser(callAdView.lUrl);
                        } else {
                            CallAdSDK.get(callAdView.mContext).setCallListener(callAdView.cUrl);
                            if (callAdView.mICallAdCallback != null) {
                                callAdView.mICallAdCallback.onAdClicked(callAdView.cTel);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while handling the tap is only printed, so the tap has no
                        // visible effect.
                        e.printStackTrace();
                    }
                }
            });
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posting defers the success report until this run has returned, and it is skipped if
            // destroyAd has cleared mWebview by then.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callAdView.mWebview != null) {
                        if (callAdView.mICallAdCallback != null) {
                            callAdView.mICallAdCallback.onLoadedAdInfo(true, "");

                        }
                    }
                }
            });
        }
    }

    /**
     * Adds no overrides, so the banner gets default WebChromeClient behaviour, whose
     * onCreateWindow creates no window.
     */
    private class ChromeClient extends WebChromeClient {
    }
}
