/*
 * Keeps one process-wide SDK object, a static ad listener and a one-shot call report.
 * setCallListener registers a phone-state listener. On the first off-hook state it unregisters
 * itself, then requests the given URL and logs the reply or the failure through LogPrint.
 */
package com.fennera.call.sdk;

import a.a.a.a.BufferedResponse;
import a.a.a.a.MainLooperCall;
import a.a.a.a.MainLooperCallback;
import a.a.a.b.Requester;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;

public class CallAdSDK {
    private static CallAdSDK instance;
    /**
     * Static, so every caller shares one listener and setting it replaces the previous one.
     */
    private static iCallAdCallback adListener;
    final Context context;

    private CallAdSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first call creates the instance and keeps only its application context, not the Activity
     * passed in; later calls ignore their argument. synchronized stops two threads from each
     * creating an instance.
     */
    public static synchronized CallAdSDK get(Context context) {
        if (instance == null) {
            instance = new CallAdSDK(context);
        }
        return instance;
    }

    public static void setAdListener(iCallAdCallback listener) {
        adListener = listener;
    }

    public static iCallAdCallback getAdListener() {
        return adListener;
    }

    /** Once the call goes off-hook, stops listening and reports the call to url. */
    public void setCallListener(final String url) {
        // A null or empty URL registers no listener at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state != TelephonyManager.CALL_STATE_OFFHOOK) {
                    return;
                }
                // Unregistering before the request makes the report one-shot, so later off-hook
                // changes send nothing.
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                Requester.request(context, url, null).enqueue(new MainLooperCallback() {
                    @Override
                    public void onFailure(MainLooperCall call, IOException e) {
                        LogPrint.e("call report: " + e);
                    }

                    @Override
                    public void onResponse(MainLooperCall call, BufferedResponse response) {
                        LogPrint.d("call report: " + response.body().string());
                    }
                });
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
