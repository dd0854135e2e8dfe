package a.a.a.a;

import java.io.IOException;

/** Callback of a call, on the main looper. */
public interface MainLooperCallback {
    void onFailure(MainLooperCall call, IOException e);

    void onResponse(MainLooperCall call, BufferedResponse response);
}
