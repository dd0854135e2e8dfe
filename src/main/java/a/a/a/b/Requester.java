package a.a.a.b;

import a.a.a.a.c0;
import a.a.a.a.f0;
import a.a.a.a.g0;
import a.a.a.a.i0;
import a.a.a.a.k;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Requester {
    /**
     * One value, 1800 ms, is passed to each of the three builder calls below.
     */
    private static int TIMEOUT_MS = 1800;

    static {
        f0.a("application/json; charset=utf-8");
    }

    public static k request(Context context, String url, Map<String, String> params) {
        g0.b b = new g0.b();
        b.a(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        b.b(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        b.c(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        g0 client = b.a();
        c0.a_2 httpBuilder = c0.c(url).i();
        // A null map adds no entries. Otherwise entries go in the map's iteration order, which a
        // HashMap does not fix.
        if (params != null)
            for (Map.Entry<String, String> map_entry : params.entrySet())
                httpBuilder.a(map_entry.getKey(), map_entry.getValue());
        i0 request = new i0.a_2()
                .a("User-Agent", "Android")
                .a("Content-Type", "application/json")
                .a("Accept", "application/json")
                .a(httpBuilder.a())
                .a();
        return client.a(context, request);
    }
}
