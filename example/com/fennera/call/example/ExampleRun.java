/*
 * Starts the local ad server and sends Robolectric's log to standard output. It then builds
 * ExampleActivity through its lifecycle and polls until the banner WebView appears, printing the
 * HTML last handed to it, or "none".
 */
package com.fennera.call.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fennera.call.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

/** Runs ExampleActivity under Robolectric against the stand-in ad server; not one of the tests. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AdServer.start();
        ShadowLog.stream = System.out;
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        WebView banner = null;
        // Each pass runs the tasks posted to the main looper, where load results are delivered,
        // and then sleeps 50 ms, so 200 passes wait about 10 s before giving up.
        for (int i = 0; i < 200 && banner == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            banner = activity.findViewById(R.id.webview);
            Thread.sleep(50);
        }
        System.out.println("banner html: " + (banner == null ? "none" : shadowOf(banner).getLastLoadDataWithBaseURL().data));
    }
}
