package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

/**
 * Collects each equipment layer's texture, with the layer's name.
 */
class EquipmentFileVisitor extends PackJsonVisitor {
    private final Set<Pair<Key, String>> equipment;

    EquipmentFileVisitor(ObfuscatedModelIndex index, Set<Pair<Key, String>> equipment) {
        this.equipment = equipment;
    }

    @Override
    void visitJson(Path file, JsonObject json) {
        ObfuscatedModelIndex.collectLayerTextures(json, equipment::add);
    }
}
