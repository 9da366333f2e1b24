/*
 * Copies everything from one storage backend to another for /torvaren migrate: every profile
 * (with its balances) and every document of every collection. Entries already in the destination
 * are overwritten.
 */
package net.torvaren.shared.storage;

import java.util.UUID;

public final class StorageMigration {

    /** What was copied; balances counts the currency entries inside the profiles. */
    public record Result(int profiles, int balances, int documents) {
    }

    private StorageMigration() {
        throw new AssertionError();
    }

    public static Result run(ProfileStorage source, ProfileStorage destination) {
        int profiles = 0;
        int balances = 0;
        int documents = 0;
        for (UUID id : source.profileIds()) {
            var profile = source.loadProfile(id);
            if (profile.isPresent()) {
                destination.saveProfile(id, profile.get());
                profiles++;
                var stored = profile.get().getAsJsonObject("balances");
                balances += stored == null ? 0 : stored.size();
            }
        }
        for (String collection : source.collections()) {
            for (var entry : source.entries(collection).entrySet()) {
                destination.save(collection, entry.getKey(), entry.getValue());
                documents++;
            }
        }
        return new Result(profiles, balances, documents);
    }
}
