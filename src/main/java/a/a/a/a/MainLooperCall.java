package a.a.a.a;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** An OkHttp call whose callbacks are delivered on a context's main looper. */
public final class MainLooperCall {
    private final Handler handler;
    private final Call call;

    public MainLooperCall(Context context, Call call) {
        this.handler = new Handler(context.getMainLooper());
        this.call = call;
    }

    /** Runs the call off the main thread; the body is read there, the callback runs on the main looper. */
    public void enqueue(final MainLooperCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(MainLooperCall.this, e);
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response r) {
                final BufferedResponse response;
                try {
                    response = new BufferedResponse(new BufferedBody(r.body().string()));
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(MainLooperCall.this, response);
                    }
                });
            }
        });
    }
}
