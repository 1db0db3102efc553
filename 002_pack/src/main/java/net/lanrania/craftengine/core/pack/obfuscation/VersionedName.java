/*
 * Pairs a name with a version; toString renders them as "name/version", for example "stone/3".
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.NotNull;

public record VersionedName(String name, int version) {

    @Override
    @NotNull
    public String toString() {
        return name + "/" + version;
    }
}
