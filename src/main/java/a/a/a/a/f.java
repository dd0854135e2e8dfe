package a.a.a.a;

import java.io.IOException;

/** Callback of a call, on the main looper. */
public interface f {
    void onFailure(k call, IOException e);

    void onResponse(k call, m response);
}
