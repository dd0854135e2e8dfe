package a.a.a.a;

import okhttp3.HttpUrl;

/** URL. */
public final class c0 {
    final HttpUrl url;

    c0(HttpUrl url) {
        this.url = url;
    }

    public static c0 c(String url) {
        return new c0(HttpUrl.get(url));
    }

    public a_2 i() {
        return new a_2(url.newBuilder());
    }

    public static final class a_2 {
        private final HttpUrl.Builder builder;

        a_2(HttpUrl.Builder builder) {
            this.builder = builder;
        }

        /** Adds a query parameter. */
        public a_2 a(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        public c0 a() {
            return new c0(builder.build());
        }
    }
}
