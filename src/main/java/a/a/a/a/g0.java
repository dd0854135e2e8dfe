package a.a.a.a;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Client. */
public final class g0 {
    final OkHttpClient client;

    g0(OkHttpClient client) {
        this.client = client;
    }

    /** The call's callbacks are delivered on the context's main looper. */
    public k a(Context context, i0 request) {
        return new k(context, client.newCall(request.request));
    }

    public static final class b {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** Connect timeout. */
        public b a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** Read timeout. */
        public b b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** Write timeout. */
        public b c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public g0 a() {
            return new g0(builder.build());
        }
    }
}
