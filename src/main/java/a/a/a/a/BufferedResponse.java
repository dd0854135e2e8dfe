package a.a.a.a;

/** Response, its body read in full. */
public final class BufferedResponse {
    private final BufferedBody body;

    BufferedResponse(BufferedBody body) {
        this.body = body;
    }

    public BufferedBody body() {
        return body;
    }
}
