package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id service, which can't be had here. Compiled onto
 * the test and example class path ahead of the real class. The id is a random UUID made once and kept.
 */
public class AdvertisingIdClient {
    private static String id;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return id;
        }
    }
}
