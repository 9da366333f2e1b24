/*
 * The LOCAL storage mode: one JSON file per profile under profiles/ and one per document under
 * documents/<collection>/, inside the plugin's data folder.
 */
package net.torvaren.shared.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Directories are created only on the first write. On a fresh data folder, reads and listings
 * therefore return empty results rather than failing.
 */
public final class LocalStorage implements ProfileStorage {

    /**
     * Pretty printing keeps the stored files readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SUFFIX = ".json";

    /**
     * The constructor only resolves these paths and touches no disk.
     */
    private final Path profiles;
    private final Path documents;

    public LocalStorage(Path directory) {
        this.profiles = directory.resolve("profiles");
        this.documents = directory.resolve("documents");
    }

    @Override
    public Optional<JsonObject> loadProfile(UUID id) {
        // Profile files are named by the UUID's string form without encoding, and profileIds
        // parses that back.
        return read(profiles.resolve(id + SUFFIX));
    }

    @Override
    public void saveProfile(UUID id, JsonObject profile) {
        write(profiles.resolve(id + SUFFIX), profile);
    }

    @Override
    public List<UUID> profileIds() {
        // A .json file in profiles/ whose name is not a UUID makes UUID.fromString throw
        // IllegalArgumentException.
        return names(profiles).stream().map(UUID::fromString).toList();
    }

    @Override
    public Optional<JsonObject> load(String collection, String id) {
        return read(file(collection, id));
    }

    @Override
    public void save(String collection, String id, JsonObject doc) {
        write(file(collection, id), doc);
    }

    @Override
    public void delete(String collection, String id) {
        try {
            Files.deleteIfExists(file(collection, id));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public List<String> collections() {
        // Collections are the subdirectories of documents/, decoded; the empty suffix leaves their
        // names whole.
        return list(documents, Files::isDirectory, "");
    }

    @Override
    public Map<String, JsonObject> entries(String collection) {
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        // Ids come back decoded from file names, and load encodes them again, so they round-trip.
        // Example: id "a b" is stored as "a+b.json", listed as "a b", and loaded from "a+b.json".
        for (String id : names(documents.resolve(encode(collection)))) {
            load(collection, id).ifPresent(doc -> entries.put(id, doc));
        }
        return entries;
    }

    @Override
    public void close() {
    }

    private Path file(String collection, String id) {
        // URL-encoding both parts keeps a slash or other path character inside one file name.
        // Example: collection "x/y" becomes the directory "x%2Fy".
        return documents.resolve(encode(collection)).resolve(encode(id) + SUFFIX);
    }

    private static List<String> names(Path directory) {
        // Only names ending in .json pass; a leftover "abc.json.tmp" from an interrupted write
        // ends in ".tmp" and is skipped.
        return list(directory, path -> path.toString().endsWith(SUFFIX), SUFFIX);
    }

    /** The decoded names of the entries that pass, without the suffix, sorted. */
    private static List<String> list(Path directory, Predicate<Path> filter, String suffix) {
        if (!Files.isDirectory(directory)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(directory)) {
            // Sorted by decoded name, so listings come back in the same order on every call.
            return files.filter(filter).map(path -> path.getFileName().toString())
                    .map(name -> decode(name.substring(0, name.length() - suffix.length()))).sorted().toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static Optional<JsonObject> read(Path file) {
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(GSON.fromJson(Files.readString(file), JsonObject.class));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes beside the target and moves it over, so a crash never leaves half a file. */
    private static synchronized void write(Path file, JsonObject json) {
        try {
            Files.createDirectories(file.getParent());
            // Example: "abc.json" is written first as "abc.json.tmp".
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(json));
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static String encode(String name) {
        // Form encoding keeps letters, digits and ".-*_", turns a space into "+", and writes other
        // characters as %XX UTF-8 bytes.
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    private static String decode(String name) {
        return URLDecoder.decode(name, StandardCharsets.UTF_8);
    }
}
