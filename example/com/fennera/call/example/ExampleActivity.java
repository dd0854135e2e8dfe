/*
 * Shows a called-ad banner on a screen that starts as an empty FrameLayout. A CallAdView is
 * created with logging on and asked to load an ad for a site code and two further codes. The
 * listener prints every callback and adds the view to the layout only when the load reports
 * success, so a failed load leaves the screen blank.
 */
package com.fennera.call.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fennera.call.sdk.CallAdView;
import com.fennera.call.sdk.iCallAdCallback;

/** An app's screen that shows the banner once it has loaded. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        final CallAdView adView = new CallAdView(this);
        adView.setLog(true);
        adView.setAdListener(new iCallAdCallback() {
            @Override
            public void onLoadedAdInfo(boolean isSuccess, String message) {
                System.out.println("onLoadedAdInfo(" + isSuccess + ", \"" + message + "\")");
                if (isSuccess) {
                    layout.addView(adView);
                }
            }

            @Override
            public void onAdClicked(String tel) {
                System.out.println("onAdClicked(" + tel + ")");
            }

            @Override
            public void onDetailPage() {
                System.out.println("onDetailPage()");
            }
        });
        adView.loadAd("S_DETAIL", "11110", "1111051500");
    }
}
