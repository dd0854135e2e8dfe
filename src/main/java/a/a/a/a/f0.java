package a.a.a.a;

import okhttp3.MediaType;

/** Media type. */
public final class f0 {
    public static MediaType a(String value) {
        return MediaType.get(value);
    }
}
