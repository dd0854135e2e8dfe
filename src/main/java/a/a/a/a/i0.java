package a.a.a.a;

import okhttp3.Request;

/** Request. */
public final class i0 {
    final Request request;

    i0(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** Sets a header. */
        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 a(c0 url) {
            builder.url(url.url);
            return this;
        }

        public i0 a() {
            return new i0(builder.build());
        }
    }
}
