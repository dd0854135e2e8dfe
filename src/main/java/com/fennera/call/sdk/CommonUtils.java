package com.fennera.call.sdk;

import a.a.a.b.SdkPreferences;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class CommonUtils {
    /** Stores the advertising id under "Key.ADID", off the main thread; a failure leaves it empty. */
    public static void getAdId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkPreferences.putString(context, "Key.ADID", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                } catch (Exception e) {
                    LogPrint.e("getAdId: " + e);
                }
            }
        }).start();
    }
}
