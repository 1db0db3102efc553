/*
 * For each model file under modelsRoot, adds the model's key in the given namespace. It also adds
 * every texture in the model's textures map, as TexturedModel.getTextures reads it.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;

import net.lanrania.craftengine.core.pack.atlas.TexturedModel;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

/**
 * Collects every model file's id and the textures it names.
 */
class ModelFileVisitor extends PackJsonVisitor {
    private final Path modelsRoot;
    private final String namespace;
    private final Set<Key> textures;
    private final Set<Key> models;

    ModelFileVisitor(ObfuscatedModelIndex index, Path modelsRoot, Set<Pair<Key, String>> equipment, String namespace, Set<Key> textures, Set<Key> models) {
        this.modelsRoot = modelsRoot;
        this.namespace = namespace;
        this.textures = textures;
        this.models = models;
    }

    @Override
    void visitJson(Path file, JsonObject json) {
        // The path relative to modelsRoot, with the platform separator turned into "/" and ".json"
        // cut off, gives the key. E.g. item/wand.json gives namespace:item/wand.
        String path = modelsRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
        models.add(Key.of(namespace, path.substring(0, path.length() - ".json".length())));
        textures.addAll(TexturedModel.getTextures(json).values());
    }
}
