/*
 * Turns a map of PathPair mappings into concrete old-to-new Path mappings resolved against a base
 * path. Each directory mapping adds a second entry for its path with a fixed suffix appended. If
 * two pairs resolve to the same old path, the later one in the input's iteration order overwrites
 * the earlier.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.Map;

class PathMapper {
    private final Path basePath;
    private static final String suffix = "";

    PathMapper(Path basePath) {
        this.basePath = basePath;
    }

    Map<Path, Path> resolveMappings(Map<PathPair, PathPair> mappings, long contextHash) {
        Map<Path, Path> resolvedMappings = new Object2ObjectOpenHashMap<>();
        // A null mapping table gives an empty map rather than an error.
        if (mappings == null) return resolvedMappings;

        mappings.forEach((oldPair, newPair) -> {
            long salt = 0x4d1a4865d1b2L ^ 0x69f38810573dL;

            Path oldPath = Path.of(oldPair.resolve(basePath));
            Path newPath = Path.of(newPair.resolve(basePath));

            resolvedMappings.put(oldPath, newPath);
            // directories also map their suffixed sibling path
            if (oldPair.isDirectory()) {
                resolvedMappings.put(withSuffix(salt, oldPath), withSuffix(salt, newPath));
            }
        });

        return resolvedMappings;
    }

    private Path withSuffix(long salt, Path original) {
        // resolveSibling keeps the parent directory and replaces only the last name element with
        // the name plus the suffix.
        return original.resolveSibling(original.getFileName() + suffix);
    }
}
