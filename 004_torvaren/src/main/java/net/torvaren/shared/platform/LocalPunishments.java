/*
 * Punishments kept in this server's storage (collection "punishments"): punish records one,
 * history lists a player's newest first, revoke marks one as revoked.
 */
package net.torvaren.shared.platform;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.torvaren.api.moderation.PunishmentService;
import net.torvaren.shared.storage.DocumentStore;

final class LocalPunishments implements PunishmentService {

    private static final String COLLECTION = "punishments";
    private static final Gson GSON = new Gson();

    private final DocumentStore documents;
    private final Executor executor;

    LocalPunishments(DocumentStore documents, Executor executor) {
        this.documents = documents;
        this.executor = executor;
    }

    @Override
    public CompletableFuture<Punishment> punish(UUID player, Type type, String reason, UUID issuer,
                                                long durationMillis) {
        return CompletableFuture.supplyAsync(() -> {
            // One timestamp serves as the creation time and as the base of the end time, so both
            // agree.
            long now = System.currentTimeMillis();
            // The random id is also the document key, which store uses.
            Punishment punishment = new Punishment(UUID.randomUUID().toString(), player, type, reason, issuer,
                    now, durationMillis > 0 ? now + durationMillis : 0, false);
            store(punishment);
            return punishment;
        }, executor);
    }

    @Override
    public CompletableFuture<List<Punishment>> history(UUID player) {
        // The whole collection is read and filtered in memory, so the cost grows with every
        // punishment stored, not just this player's.
        return CompletableFuture.supplyAsync(() -> documents.all(COLLECTION).stream()
                .map(json -> GSON.fromJson(json, Punishment.class))
                .filter(punishment -> punishment.player().equals(player))
                .sorted(Comparator.comparingLong(Punishment::created).reversed())
                .toList(), executor);
    }

    @Override
    public CompletableFuture<Boolean> revoke(String id, UUID actor) {
        // An unknown id, or a punishment that is already revoked, gives false and writes nothing.
        return CompletableFuture.supplyAsync(() -> documents.load(COLLECTION, id)
                .map(json -> GSON.fromJson(json, Punishment.class))
                .filter(punishment -> !punishment.revoked())
                .map(punishment -> {
                    // Every field is copied except revoked, which becomes true, and saving under
                    // the same id replaces the stored document.
                    store(new Punishment(punishment.id(), punishment.player(), punishment.type(), punishment.reason(),
                            punishment.issuer(), punishment.created(), punishment.until(), true));
                    return true;
                })
                .orElse(false), executor);
    }

    private void store(Punishment punishment) {
        // Saving under the punishment id means a second store of the same id overwrites the first.
        documents.save(COLLECTION, punishment.id(), GSON.toJsonTree(punishment).getAsJsonObject());
    }
}
