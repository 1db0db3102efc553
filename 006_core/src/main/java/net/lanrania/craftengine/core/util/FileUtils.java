package net.lanrania.craftengine.core.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The overlay folders that the pack's pack.mcmeta lists and that exist, in its order, as a
     * mutable list; empty without a pack.mcmeta.
     */
    public static List<Path> collectOverlays(Path pack) throws IOException {
        List<Path> overlays = new ArrayList<>();
        Path meta = pack.resolve("pack.mcmeta");
        if (!Files.isRegularFile(meta) || !(GsonHelper.readJsonFile(meta) instanceof JsonObject root)
                || !(root.get("overlays") instanceof JsonObject section) || !section.has("entries")) {
            return overlays;
        }
        for (JsonElement entry : section.getAsJsonArray("entries")) {
            if (entry instanceof JsonObject object && object.has("directory")) {
                Path overlay = pack.resolve(object.get("directory").getAsString());
                if (Files.isDirectory(overlay)) {
                    overlays.add(overlay);
                }
            }
        }
        return overlays;
    }

    /**
     * The namespace folders under an assets folder.
     */
    public static List<Path> collectNamespaces(Path assets) throws IOException {
        try (Stream<Path> children = Files.list(assets)) {
            return children.filter(Files::isDirectory).sorted().toList();
        }
    }
}
