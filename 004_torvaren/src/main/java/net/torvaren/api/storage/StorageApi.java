/*
 * Holds the data storage in a volatile static field. get() throws while none is registered, which
 * Torvaren#storage passes on.
 */
package net.torvaren.api.storage;

/**
 * Static holder for the data storage.
 */
public final class StorageApi {

    private static volatile DataStorage storage;

    private StorageApi() {
        throw new AssertionError();
    }

    /**
     * @return the data storage
     * @throws IllegalStateException when none is registered
     */
    public static DataStorage get() {
        var current = storage;
        if (current == null) {
            throw new IllegalStateException("The data storage is not registered (is TorvarenCore enabled?)");
        }
        return current;
    }

    public static void register(DataStorage storage) {
        StorageApi.storage = storage;
    }

    public static void unregister() {
        storage = null;
    }
}
