package dev.evvano.client.saved;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.evvano.EvvaNo;
import dev.evvano.serialization.SharedCreation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The local library of share codes: one JSON file in the game directory, newest entry first. Every
 * change reads the file, changes the list and writes a whole new file over the old one, so a failed
 * write leaves the old library. A file that exists but cannot be read safely is never written over.
 */
@OnlyIn(Dist.CLIENT)
public final class SavedBlueprintStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The outcome of the latest read; null before the first one. The list screen asks every frame,
     * so this is not a read of its own.
     */
    private static Boolean available;

    private SavedBlueprintStore() {
    }

    /**
     * Reads only when no read has happened yet. After that it reports the latest read made by any
     * method, so it can be stale until the next read.
     */
    public static boolean isAvailable() {
        if (available == null) {
            read();
        }
        return available;
    }

    public static List<SavedBlueprint> entries() {
        List<SavedBlueprint> entries = read();
        // An unreadable library also comes back empty here; isAvailable is what tells it apart
        // from a library that really is empty. The copy keeps callers out of the list that is
        // about to be written.
        return entries == null ? List.of() : List.copyOf(entries);
    }

    public static boolean saveCode(String code, SharedCreation creation) {
        List<SavedBlueprint> entries = read();
        // Null means the file exists but could not be read. Writing now would replace it with a
        // library holding only the new entry.
        if (entries == null) {
            return false;
        }
        // Index 0 keeps the newest entry first. The name is only accurate to the second, so two
        // saves in one second share a name; the random id still tells them apart.
        entries.add(0, new SavedBlueprint(UUID.randomUUID().toString(), "Blueprint " + LocalDateTime.now().format(NAME_TIME),
                code, creation.width(), creation.height(), creation.depth(), creation.blocks().size()));
        return write(entries);
    }

    public static boolean rename(String id, String name) {
        List<SavedBlueprint> entries = read();
        if (entries == null) {
            return false;
        }
        for (int index = 0; index < entries.size(); index++) {
            SavedBlueprint entry = entries.get(index);
            if (entry.id().equals(id)) {
                entries.set(index, new SavedBlueprint(id, name, entry.code(), entry.width(), entry.height(),
                        entry.depth(), entry.blocks()));
                return write(entries);
            }
        }
        // An unknown id writes nothing and reports failure.
        return false;
    }

    public static boolean delete(String id) {
        List<SavedBlueprint> entries = read();
        // Short-circuits, so the file is written only when an entry was really removed; an unknown
        // id returns false.
        return entries != null && entries.removeIf(entry -> entry.id().equals(id)) && write(entries);
    }

    /**
     * A missing file is an empty library. Null when the file exists but is not a whole library.
     */
    private static List<SavedBlueprint> read() {
        Path file = file();
        List<SavedBlueprint> entries = new ArrayList<>();
        if (Files.exists(file)) {
            try {
                Library library = GSON.fromJson(Files.readString(file), Library.class);
                if (library == null || library.entries() == null) {
                    throw new JsonParseException("no entry list");
                }
                for (SavedBlueprint entry : library.entries()) {
                    // One bad entry rejects the whole file instead of being dropped, because the
                    // next write would otherwise lose it for good.
                    if (entry == null || entry.id() == null || entry.name() == null || entry.code() == null) {
                        throw new JsonParseException("incomplete entry");
                    }
                    entries.add(entry);
                }
            } catch (IOException | RuntimeException exception) {
                EvvaNo.LOGGER.error("Could not read the saved blueprint library {}; it is left unchanged.", file, exception);
                entries = null;
            }
        }
        // Set on every read, including those made by saveCode, rename and delete.
        available = entries != null;
        return entries;
    }

    private static boolean write(List<SavedBlueprint> entries) {
        Path file = file();
        // The temporary file sits beside the target so the move stays on one file system, which an
        // atomic move needs.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(temporary, GSON.toJson(new Library(entries)));
            // If the file system cannot move atomically, this throws an IOException and the old
            // library stays in place.
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException exception) {
            EvvaNo.LOGGER.error("Could not write the saved blueprint library {}.", file, exception);
            return false;
        }
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(EvvaNo.MOD_ID).resolve("saved_blueprints.json");
    }

    public record SavedBlueprint(String id, String name, String code, int width, int height, int depth, int blocks) {
    }

    private record Library(List<SavedBlueprint> entries) {
    }
}
