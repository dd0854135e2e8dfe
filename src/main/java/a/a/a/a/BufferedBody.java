package a.a.a.a;

/** Response body, read in full. */
public final class BufferedBody {
    private final String text;

    BufferedBody(String text) {
        this.text = text;
    }

    public String string() {
        return text;
    }
}
