/*
 * Builds a GET call that carries the given parameters as URL query parameters and returns it
 * wrapped in a MainLooperCall for the caller to enqueue; nothing is sent here. Each call makes a
 * new OkHttpClient with the same connect, read and write timeout.
 */
package a.a.a.b;

import a.a.a.a.MainLooperCall;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class Requester {
    /**
     * Each of the connect, read and write phases may take up to 1800 ms on its own, so one request
     * can run longer than 1800 ms in total.
     */
    private static int TIMEOUT_MS = 1800;

    static {
        MediaType.get("application/json; charset=utf-8");
    }

    public static MainLooperCall request(Context context, String url, Map<String, String> params) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        b.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        b.writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        OkHttpClient client = b.build();
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so a bad address fails
        // here before any call exists.
        HttpUrl.Builder httpBuilder = HttpUrl.get(url).newBuilder();
        // With a null map the URL is used unchanged; otherwise addQueryParameter encodes each key
        // and value and appends it.
        if (params != null)
            for (Map.Entry<String, String> map_entry : params.entrySet())
                httpBuilder.addQueryParameter(map_entry.getKey(), map_entry.getValue());
        Request request = new Request.Builder()
                .header("User-Agent", "Android")
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .url(httpBuilder.build())
                .build();
        return new MainLooperCall(context, client.newCall(request));
    }
}
