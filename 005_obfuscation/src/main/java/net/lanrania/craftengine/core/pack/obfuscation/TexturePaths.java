/*
 * Builds a texture's pack-relative path; e.g. pack:item/wand with ".png" gives
 * assets/pack/textures/item/wand.png.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;

final class TexturePaths {
    private TexturePaths() {
    }

    /**
     * The texture's file within a pack or overlay: assets/NAMESPACE/textures/PATH followed by the
     * suffix.
     */
    static String toResourcePath(Key key, String suffix) {
        return "assets/" + key.namespace() + "/textures/" + key.value() + suffix;
    }
}
