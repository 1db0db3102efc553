/*
 * The flag starts false and changes only through setBlockAtlasRequired or direct package access.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Set;

import net.lanrania.craftengine.core.util.Key;

/**
 * Textures that models use together; when one of them needs the block atlas, all of them go there.
 */
class TextureCluster {
    boolean blockAtlasRequired;

    TextureCluster(ObfuscatedModelIndex index, Set<Key> textures) {
    }

    void setBlockAtlasRequired(boolean blockAtlasRequired) {
        this.blockAtlasRequired = blockAtlasRequired;
    }
}
