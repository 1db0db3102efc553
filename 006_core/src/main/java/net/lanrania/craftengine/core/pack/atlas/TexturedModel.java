package net.lanrania.craftengine.core.pack.atlas;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.Nullable;

/**
 * A resolved model: its id and every texture it uses, its parents' included.
 */
public class TexturedModel {
    /**
     * A vanilla model with no preset, such as one built in to the game.
     */
    public static final TexturedModel BUILTIN = new TexturedModel(Key.of("minecraft", "builtin"), Map.of());
    /**
     * A parent that could not be found.
     */
    public static final TexturedModel EMPTY = new TexturedModel(Key.of("minecraft", "empty"), Map.of());

    public final Map<String, Key> textures;

    public TexturedModel(Key id, Map<String, Key> textures) {
        this.textures = new LinkedHashMap<>(textures);
    }

    /**
     * Inherits the parent's textures; the model's own textures win over those of the same name.
     */
    public void addParent(TexturedModel parent) {
        parent.textures.forEach(textures::putIfAbsent);
    }

    public static @Nullable Key getParent(JsonObject model) {
        return model.get("parent") instanceof JsonElement parent && parent.isJsonPrimitive() ? Key.from(parent.getAsString()) : null;
    }

    /**
     * The model's texture variables that name a texture; references to other variables ("#all")
     * are left out.
     */
    public static Map<String, Key> getTextures(JsonObject model) {
        Map<String, Key> textures = new LinkedHashMap<>();
        if (model.get("textures") instanceof JsonObject object) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonPrimitive() && !entry.getValue().getAsString().startsWith("#")) {
                    textures.put(entry.getKey(), Key.from(entry.getValue().getAsString()));
                }
            }
        }
        return textures;
    }
}
