package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.Key;

/**
 * Collects the models that item definitions (items/**.json) use.
 */
class ItemFileVisitor extends PackJsonVisitor {
    private final Set<Key> itemModels;

    ItemFileVisitor(ObfuscatedModelIndex index, Set<Key> itemModels) {
        this.itemModels = itemModels;
    }

    @Override
    void visitJson(Path file, JsonObject json) {
        ObfuscatedModelIndex.collectSpecialModels(json, itemModels::add);
    }
}
