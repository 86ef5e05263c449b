package app.keys;

// The keys of a place's extra flags, each an enum ordinal (see CategoryIndex)
public final class BundleKeys {
    private static final String[] KEYS = {"source", "kind", "state", "prices", "photos"};

    public static String key(int index) {
        return KEYS[index];
    }
}
