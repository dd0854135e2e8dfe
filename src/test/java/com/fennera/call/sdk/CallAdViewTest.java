/*
 * Drives CallAdView under Robolectric against the local AdServer. Each listener callback is
 * recorded as a string, and the tests assert on the order and text of those strings. The server
 * starts once for the whole class, and its request log is shared by every test. For that reason,
 * tests read its last entry or a change in its size, never a fixed position.
 */
package com.fennera.call.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CallAdViewTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty and events.get(0) is
     * always the current test's first callback.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final iCallAdCallback listener = new iCallAdCallback() {
        @Override
        public void onLoadedAdInfo(boolean isSuccess, String message) {
            events.add("loaded " + isSuccess + " " + message);
        }

        @Override
        public void onAdClicked(String tel) {
            events.add("clicked " + tel);
        }

        @Override
        public void onDetailPage() {
            events.add("detail");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        AdServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Up to 200 passes, each running the queued main-looper tasks and then sleeping 50 ms, give
     * about 10 s. After that the test fails if fewer than count events have arrived.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no callback: " + events, events.size() >= count);
    }

    private CallAdView load(String siteCode, boolean test) throws InterruptedException {
        CallAdView view = new CallAdView(activity);
        view.setTest(test);
        // One more than the events so far, so the wait ends at this load's result.
        int count = events.size() + 1;
        view.setAdListener(listener).loadAd(siteCode, "11110", "1111051500");
        waitFor(count);
        return view;
    }

    @Test
    public void showsBanner() throws Exception {
        CallAdView view = load("S_LANDING", false);
        // A successful load reports true with an empty message, hence the trailing space.
        assertEquals("loaded true ", events.get(0));
        assertEquals("<p>Landing banner</p>", shadowOf(view.mWebview).getLastLoadDataWithBaseURL().data);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.mWebview.getSettings().getMixedContentMode());
        String request = AdServer.requests.get(AdServer.requests.size() - 1);
        assertTrue(request, request.matches("native\\.mediacategory\\.com /servlet/AdPcallM\\?.*"));
        // For app_version and adid only the key is checked, so any value passes.
        for (String name : new String[] {"s=S_LANDING", "dtp=PC_1", "up5_code=11110", "eds_dong=1111051500", "app_version=", "adid="}) {
            assertTrue(request, request.contains(name));
        }
    }

    @Test
    public void reportsLoadErrors() throws Exception {
        int sent = AdServer.requests.size();
        // An empty site code fails at once and sends no request, so no wait is needed. The count
        // check below therefore sees only the S_UNKNOWN request.
        new CallAdView(activity).setAdListener(listener).loadAd("", "11110", "1111051500");
        assertEquals("loaded false 필수값 누락", events.get(0));
        // The server has no ad for S_UNKNOWN and replies with the text "no ad", which the view is
        // expected to report as No fill.
        load("S_UNKNOWN", false);
        assertEquals("loaded false No fill", events.get(1));
        assertEquals(sent + 1, AdServer.requests.size());
        // finally restarts the shared server even if load throws, so later tests still have one.
        AdServer.stop();
        try {
            load("S_LANDING", false);
        } finally {
            AdServer.start();
        }
        assertEquals("loaded false NetworkError", events.get(2));
    }

    @Test
    public void testModeUsesTestServer() throws Exception {
        load("S_LANDING", true);
        assertTrue(AdServer.requests.get(AdServer.requests.size() - 1).startsWith("www77.mediacategory.com /servlet/AdPcallM?"));
    }

    @Test
    public void tapOpensDetailPage() throws Exception {
        // The S_DETAIL tap is expected to report onDetailPage and then start DetailActivity. The
        // Intent carries the ad URL in the extra curl and uses the callview_in enter animation.
        load("S_DETAIL", false).mClickView.performClick();
        assertEquals("detail", events.get(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://native.mediacategory.com/call?s=S_DETAIL", intent.getStringExtra("curl"));
        assertEquals(R.anim.callview_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView page = detail.findViewById(R.id.wv);
        assertEquals("<p>Detail page</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A market: link is consumed and nothing is loaded, while an https link is loaded in the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details"));
        assertNull(shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "https://localhost/more");
        assertEquals("https://localhost/more", shadowOf(page).getLastLoadedUrl());
        // A console message with the pluscall_tel: prefix passes the number after the colon to
        // onAdClicked and finishes the page.
        shadowOf(page).getWebChromeClient().onConsoleMessage("pluscall_tel:0212345678", 1, "");
        assertEquals("clicked 0212345678", events.get(2));
        assertTrue(detail.isFinishing());

        DetailActivity closed = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void tapOpensLandingPage() throws Exception {
        // This tap also reports onDetailPage, but it opens the landing URL with ACTION_VIEW
        // instead of starting DetailActivity.
        load("S_LANDING", false).mClickView.performClick();
        assertEquals("detail", events.get(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://localhost/landing", intent.getDataString());
    }

    @Test
    public void tapCallsAndReportsTheCall() throws Exception {
        load("S_CALL", false).mClickView.performClick();
        assertEquals("clicked 0298765432", events.get(1));
        // Setting the shadow telephony state to off-hook fires the listener that CallAdSDK
        // registered when the number was tapped.
        shadowOf(CallAdSDK.get(activity).context.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        String report = "native.mediacategory.com /call?s=S_CALL";
        // The server records the request when it arrives, without any main-looper work, so this
        // loop only sleeps: 100 polls of 50 ms, about 5 s.
        for (int i = 0; i < 100 && !AdServer.requests.contains(report); i++) {
            Thread.sleep(50);
        }
        assertTrue(AdServer.requests.toString(), AdServer.requests.contains(report));
    }

    @Test
    public void lifecyclePausesResumesAndRemoves() throws Exception {
        CallAdView view = load("S_LANDING", false);
        WebView webView = view.mWebview;
        view.dispatchWindowVisibilityChanged(View.GONE);
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        // A reload takes the banner off the screen itself; the app puts it back, then leaves it.
        activity.setContentView(view);
        view.loadAd("S_LANDING", "11110", "1111051500");
        // The first load's callback is already in events, so this waits for a second.
        waitFor(2);
        activity.setContentView(view);
        // Replacing the content detaches the view, and once the looper runs it is expected to have
        // dropped its WebView and every child.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
        assertNull(view.mWebview);
    }

    @Test
    public void logSwitch() {
        CallAdView view = new CallAdView(activity);
        view.setLog(true);
        view.onWindowFocusChanged(true);
        view.setLog(false);
        view.onWindowFocusChanged(false);
        // Only the focus change made while logging was on is expected to leave a line.
        assertEquals(1, ShadowLog.getLogsForTag("CallAdSDK").size());
        assertEquals("hasWindowFocus = true", ShadowLog.getLogsForTag("CallAdSDK").get(0).msg);
    }
}
