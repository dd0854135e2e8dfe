package a.a.a.a;

/** Response body, read in full. */
public final class n {
    private final String text;

    n(String text) {
        this.text = text;
    }

    public String d() {
        return text;
    }
}
