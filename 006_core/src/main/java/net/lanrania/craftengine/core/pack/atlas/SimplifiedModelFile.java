package net.lanrania.craftengine.core.pack.atlas;

import java.util.Map;

import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.Nullable;

/**
 * The parent and textures of a model file, without its elements.
 */
public class SimplifiedModelFile {
    public final @Nullable Key parent;
    public final Map<String, Key> textures;

    public SimplifiedModelFile(@Nullable Key parent, Map<String, Key> textures) {
        this.parent = parent;
        this.textures = textures;
    }
}
