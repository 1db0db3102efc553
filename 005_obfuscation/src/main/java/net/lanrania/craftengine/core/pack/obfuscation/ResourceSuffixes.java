/*
 * Holds the texture suffix that FontFileVisitor strips from font files.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

final class ResourceSuffixes {
    static final String TEXTURE_SUFFIX = ".png";

    private ResourceSuffixes() {
    }
}
