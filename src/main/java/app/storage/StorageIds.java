package app.storage;

// fallback string resource ids for the storage labels
public final class StorageIds {

    /**
     * Used when the platform has no storage label string of its own.
     */
    public static final int
            ex_storage = 2131755073,
            in_storage = 2131755087;
}
