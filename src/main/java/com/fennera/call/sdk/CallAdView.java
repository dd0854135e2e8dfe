/*
 * A banner view that fetches one ad and shows it in a WebView. loadAd checks the site code and
 * calls loadData, which waits for a stored advertising id with growing delays and then requests
 * the ad endpoint. AdResponseCallback parses the JSON reply, and UpdateScriptUI stores the ad
 * fields and posts a WebViewLoader to the main thread, which builds the WebView inside
 * mMainLayout. Failures at each step reach the listener as onLoadedAdInfo(false, reason). The view
 * pauses or resumes the WebView with window visibility and tears the ad down on detach, unless
 * UpdateScriptUI is the one removing it from its parent.
 */
package com.fennera.call.sdk;

import a.a.a.a.BufferedResponse;
import a.a.a.a.MainLooperCall;
import a.a.a.a.MainLooperCallback;
import a.a.a.b.Requester;
import a.a.a.b.SdkPreferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CallAdView extends RelativeLayout {
    /**
     * Used for preferences, the package manager, inflating views and starting activities.
     */
    final Context mContext;
    private boolean isCookieInit = false;
    WebView mWebview;
    RelativeLayout mMainLayout;
    private String siteCode;
    String cTel, cUrl;
    String detailHtml;
    String lUrl;
    View mClickView;
    /**
     * True only while UpdateScriptUI takes this view out of its parent, so onDetachedFromWindow
     * can tell that removal from a real detach.
     */
    private boolean isParantRemove;
    /**
     * Counts waits for the advertising id in loadData; it is reset only after the limit is passed,
     * not after a successful request.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    iCallAdCallback mICallAdCallback = null;
    /**
     * Chooses the test endpoint instead of the production one; read each time loadData builds a
     * request.
     */
    private boolean isTestMode;

    /**
     * CallAdSDK.get runs before mContext is set, and onInit then starts the advertising id lookup
     * and schedules the inner layout.
     */
    public CallAdView(Context context) {
        super(context);
        CallAdSDK.get(context);
        mContext = context;
        onInit();
    }

    private void onInit() {
        if (mContext == null) {
            if (mICallAdCallback != null) {
                mICallAdCallback.onLoadedAdInfo(false, "context null");
            }
        }
        CommonUtils.getAdId(mContext);
        // The argument is not read by setMainLayout; the inner layout is created later on the main
        // thread.
        setMainLayout("");
        isParantRemove = false;
    }


    /**
     * Retries while the stored advertising id is empty: attempt n waits 500*n ms, so the waits are
     * 500, 1000, 1500, 2000, 2500 and 3000 ms, 10.5 s in all; the next call then sees a count of
     * 6, reports "Empty adid" and resets the count.
     */
    private void loadData(final String type, final String dUp5Code, final String dEdsDong, final String sAppVersion) {
        final String adid = SdkPreferences.getString(mContext, "Key.ADID");
        if (RetryCount.get() > 5) {
            if (mICallAdCallback != null) {
                mICallAdCallback.onLoadedAdInfo(false, "Empty adid");
            }
            RetryCount.getAndSet(0);
            return;
        }
        if (TextUtils.isEmpty(adid)) {
            LogPrint.d("adid null");
            // A new Timer per retry; cancelling it inside its own task ends its thread, and the
            // retried loadData runs on that timer thread rather than the caller's.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    loadData(type, dUp5Code, dEdsDong, sAppVersion);
                }
            }, 500 * RetryCount.incrementAndGet());
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("s", type);
        param.put("dtp", "PC_1");
        param.put("up5_code", dUp5Code);
        param.put("eds_dong", dEdsDong);
        param.put("app_version", sAppVersion);
        param.put("adid", SdkPreferences.getString(mContext, "Key.ADID"));
        LogPrint.d("loadData up5_code: " + dUp5Code);
        LogPrint.d("loadData eds_dong: " + dEdsDong);
        String url;
        if (isTestMode) {
            url = "https://www77.mediacategory.com/servlet/AdPcallM";
        } else {
            url = "https://native.mediacategory.com/servlet/AdPcallM";
        }
        // The call is enqueued, so loadData returns before any reply arrives; the outcome reaches
        // AdResponseCallback.
        Requester.request(mContext,url, param).enqueue(new AdResponseCallback());
    }

    /**
     * onFailure reports "NetworkError"; a parse error or an empty body reports "No fill".
     */
    private class AdResponseCallback implements MainLooperCallback {

        @Override
        public void onFailure(MainLooperCall call, IOException e) {
            LogPrint.e("EcontextError: " + e.toString());
            if (mICallAdCallback != null) {
                mICallAdCallback.onLoadedAdInfo(false, "NetworkError");
            }
        }

        @Override
        public void onResponse(MainLooperCall call, BufferedResponse response) {
            try {
                if (!TextUtils.isEmpty(response.body().string())) {
                    // Escaped \n and \r sequences in the raw text become real newline and carriage
                    // return characters before the text is parsed as a JSON object.
                    JSONObject mapObj = new JSONObject(response.body().string().replace("\\n", "\n").replace("\\r", "\r"));
                    LogPrint.d("onResponse: " + mapObj);
                    UpdateScriptUI(mapObj);
                } else if (mICallAdCallback != null) {
                    mICallAdCallback.onLoadedAdInfo(false, "No fill");
                }
            } catch (Exception e) {
                if (mICallAdCallback != null) {
                    mICallAdCallback.onLoadedAdInfo(false, "No fill");
                }
                e.printStackTrace();
                LogPrint.d("ERROR", "error => " + e.toString());
            }
        }
    }

    /**
     * optString yields an empty string for a missing key, so absent ad fields are empty, not null;
     * WebViewLoader's click handler relies on that to choose between detail page, browser and
     * call. Errors here are reported as "No fill".
     */
    final void UpdateScriptUI(JSONObject mapObj) {
        try {
            siteCode = mapObj.optString("siteCode");
            cTel = mapObj.optString("cTel");
            cUrl = mapObj.optString("cUrl");
            detailHtml = mapObj.optString("detailHtml");
            lUrl = mapObj.optString("lUrl");
            String html = mapObj.optString("html");

            // isParantRemove brackets the removal so that onDetachedFromWindow, which may run
            // inside removeView, does not call destroyAd.
            if (this.getParent() != null) {
                isParantRemove = true;
                ((ViewGroup) this.getParent()).removeView(this);
                isParantRemove = false;
            }
            mMainLayout.removeAllViews();
            // The WebView is built later on the main looper, after this method has returned.
            new Handler(Looper.getMainLooper()).post(new WebViewLoader(this, html));
        } catch (Exception e) {
            e.printStackTrace();
            LogPrint.d("ERROR", "error => " + e.toString());
            if (mICallAdCallback != null) {
                mICallAdCallback.onLoadedAdInfo(false, "No fill");
            }
        }
    }

    /**
     * Asks which app would open a generic https link; if one app is the default (the system
     * resolver reports package "android" when the user must choose), the click URL is sent to that
     * package, otherwise a plain VIEW intent lets the system pick. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    final void runBrowser(String clickURL) {
        boolean hasDefaultBrowser = false;
        Intent probeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        ResolveInfo resInfo = mContext.getPackageManager().resolveActivity(probeIntent, 0);
        if (resInfo != null && resInfo.activityInfo != null && resInfo.activityInfo.applicationInfo != null) {
            if (!TextUtils.equals(resInfo.activityInfo.applicationInfo.packageName, "android")) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickURL));
                browserIntent.setPackage(resInfo.activityInfo.applicationInfo.packageName);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hasDefaultBrowser = true;
                mContext.startActivity(browserIntent);
            }
        }
        if (hasDefaultBrowser == false) {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(clickURL));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
        }
    }

    /**
     * Returns an empty string when the package is not found; a null versionName becomes the text
     * "null" through the concatenation.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        LogPrint.d("onWindowVisibilityChanged = " + visibility);

        // Only GONE pauses and only VISIBLE resumes; INVISIBLE leaves the WebView as it is.
        if (visibility == View.GONE) {
            if (mWebview != null)
                mWebview.onPause();
        } else {
            if (visibility == View.VISIBLE && mWebview != null)
                mWebview.onResume();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogPrint.d("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skipped while UpdateScriptUI moves the view, so that removal does not tear down the ad.
        if (!isParantRemove) {
            destroyAd();
        }
    }

    /**
     * Drops any old inner layout at once but creates and adds the new one later on the main
     * thread, so mMainLayout stays null until that post runs.
     */
    protected void setMainLayout(String adSize) {
        if (mMainLayout != null) {
            mMainLayout.removeAllViews();
            mMainLayout = null;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallAdView.this.setGravity(Gravity.CENTER_HORIZONTAL);
                mMainLayout = new RelativeLayout(mContext);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mMainLayout.setLayoutParams(lp);
                mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                CallAdView.this.addView(mMainLayout);
            }
        });
    }

    /**
     * An empty sCode reports the missing-required-value message at once; since the listener must
     * already be set to hear it, call setAdListener before loadAd. Returns this for chaining.
     */
    public CallAdView loadAd(String sCode, String dUp5Code, String dEdsDong) {
        if (TextUtils.isEmpty(sCode) == true) {
            if (mICallAdCallback != null) {
                mICallAdCallback.onLoadedAdInfo(false, "필수값 누락");
            }
        } else {
            loadData(sCode, dUp5Code, dEdsDong, getVersion(mContext));
        }
        return this;
    }

    /**
     * Posted to the main thread so it may be called from any thread; it removes every child,
     * mMainLayout included, and pauses the WebView before dropping the reference.
     */
    public void destroyAd() {
        Handler timerHandler = new Handler(Looper.getMainLooper());
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                CallAdView.this.removeAllViews();
                if (mWebview != null) {
                    try {
                        mWebview.onPause();
                        mWebview = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stored both here and in CallAdSDK; DetailActivity reads the copy held by CallAdSDK.
     */
    public CallAdView setAdListener(iCallAdCallback callAdCallback) {
        mICallAdCallback = callAdCallback;
        CallAdSDK.setAdListener(callAdCallback);
        return this;
    }

    public void setLog(boolean enable) {
        LogPrint.setLogPrint(enable);
    }


    public void setTest(boolean active) {
        // Takes effect on the next loadData call.
        isTestMode = active;
    }

    @Override
    public int getDescendantFocusability() {
        return super.getDescendantFocusability();
    }

}
