package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.Key;

/**
 * Collects the models of block states, from their variants and multipart cases.
 */
class BlockStateFileVisitor extends PackJsonVisitor {
    private final Set<Key> blockModels;

    BlockStateFileVisitor(ObfuscatedModelIndex index, Set<Key> blockModels) {
        this.blockModels = blockModels;
    }

    @Override
    void visitJson(Path file, JsonObject json) {
        // Either section may be absent or of another JSON type, and the pattern checks skip it
        // without throwing. A file with both feeds both into the same set.
        if (json.get("variants") instanceof JsonObject variants) {
            ObfuscatedModelIndex.collectVariantModels(variants, blockModels::add);
        }
        if (json.get("multipart") instanceof JsonArray multipart) {
            ObfuscatedModelIndex.collectMultipartModels(multipart, blockModels::add);
        }
    }
}
