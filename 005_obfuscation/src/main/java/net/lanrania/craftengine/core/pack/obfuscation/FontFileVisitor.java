/*
 * Scans a font file's providers array and adds the file of each bitmap provider, as a Key, to the
 * caller's set.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.Key;

/**
 * Collects the textures of fonts' bitmap providers ("file", without ".png").
 */
class FontFileVisitor extends PackJsonVisitor {
    private final Set<Key> textures;

    FontFileVisitor(ObfuscatedModelIndex index, Set<Key> textures) {
        this.textures = textures;
    }

    @Override
    void visitJson(Path file, JsonObject json) {
        if (!json.has("providers")) return;
        for (JsonElement element : json.getAsJsonArray("providers")) {
            // Only the value part of type is compared, so "bitmap" and "minecraft:bitmap" both
            // match.
            if (element instanceof JsonObject provider && provider.has("file") && provider.has("type")
                    && Key.from(provider.get("type").getAsString()).value().equals("bitmap")) {
                String texture = provider.get("file").getAsString();
                // E.g. "pack:font/icons.png" becomes pack:font/icons; a file without the suffix is
                // kept as it is.
                textures.add(Key.from(texture.endsWith(ResourceSuffixes.TEXTURE_SUFFIX) ? texture.substring(0, texture.length() - ResourceSuffixes.TEXTURE_SUFFIX.length()) : texture));
            }
        }
    }
}
