/*
 * Shows an ad's detail page: it reads the call URL and the detail HTML from the launching intent
 * and displays the HTML in a WebView with a close button. The page signals a call choice by
 * writing a console message that starts with pluscall_tel; the activity then registers the call
 * URL with CallAdSDK, passes the text after the colon to the listener's onAdClicked and closes.
 * Pop-up windows get a throwaway WebView whose client keeps it from navigating, and SSL errors
 * cancel the load.
 */
package com.fennera.call.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

public class DetailActivity extends FragmentActivity {

    private String cUrl;
    private String detailHtml;
    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }
    /**
     * Static reference to the running instance; onDestroy clears it only if it still points at
     * that instance, so a newer instance's value is kept.
     */
    public static Context context;
    private WebView webview;
    private iCallAdCallback mCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_call_detail);
        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }
        // Takes the listener that CallAdView.setAdListener stored in CallAdSDK.
        getAdListener();
        // These keys must match the extras WebViewLoader puts: curl and html.
        cUrl = i.getStringExtra("curl");
        detailHtml = i.getStringExtra("html");



        webview = findViewById(R.id.wv);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebSettings mWebSettings = webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open reaches onCreateWindow instead of loading
        // in this view.
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkLoads(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW blocks http resources on pages with an https origin; the
            // setting exists only from API 21.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is handed back through the transport message, and its client
                // returns true for every URL, so the pop-up never loads a page.
                WebView newWebView = new WebView(DetailActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return true;
                    }
                });
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Example: "pluscall_tel:abc" splits into two parts and passes "abc" to
                // onAdClicked; a value with another colon gives three parts and is ignored.
                if (message.startsWith("pluscall_tel")) {
                    String[] str = message.split(":");
                    if (str.length == 2) {
                        CallAdSDK.get(DetailActivity.this).setCallListener(cUrl);
                        if (mCallbackListener != null) {
                            mCallbackListener.onAdClicked(str[1]);
                        }
                        finish();
                    }
                }
            }
        });


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http schemes are ignored
                if (!url.startsWith("http")) {
                    return true;
                }
                // http and https links load in this same view rather than in a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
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
        // Relative links in the detail HTML resolve against this https base URL.
        webview.loadDataWithBaseURL("https://mediacategory.com", detailHtml, "text/html; charset=utf-8", "UTF-8", null);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }



    public void getAdListener() {
        mCallbackListener = CallAdSDK.getAdListener();
    }

}
