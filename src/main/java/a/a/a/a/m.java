package a.a.a.a;

/** Response. */
public final class m {
    private final n body;

    m(n body) {
        this.body = body;
    }

    public n a() {
        return body;
    }
}
