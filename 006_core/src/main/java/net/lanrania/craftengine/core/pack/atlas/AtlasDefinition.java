package net.lanrania.craftengine.core.pack.atlas;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.GsonHelper;
import net.lanrania.craftengine.core.util.Key;

/**
 * The textures an atlas file (assets/minecraft/atlases/NAME.json) takes in: its "single" sources
 * by id and its "directory" sources by folder. A missing file defines nothing.
 */
public class AtlasDefinition {
    private final Set<Key> singles = new HashSet<>();
    private final Set<String> directories = new HashSet<>();

    public AtlasDefinition(Path atlasFile) throws IOException {
        if (!Files.isRegularFile(atlasFile) || !(GsonHelper.readJsonFile(atlasFile) instanceof JsonObject atlas) || !atlas.has("sources")) {
            return;
        }
        for (JsonElement element : atlas.getAsJsonArray("sources")) {
            if (!(element instanceof JsonObject source) || !source.has("type")) continue;
            String type = Key.from(source.get("type").getAsString()).value();
            if (type.equals("single") && source.has("resource")) {
                singles.add(Key.from(source.get("resource").getAsString()));
            } else if (type.equals("directory") && source.has("source")) {
                directories.add(source.get("source").getAsString() + "/");
            }
        }
    }

    public boolean isDefined(Key texture) {
        return singles.contains(texture) || directories.stream().anyMatch(texture.value()::startsWith);
    }
}
