/*
 * Turns a map of mapping entries into a map from source file path to target file path, resolving
 * both sides against one base directory. For sources that report a suffix, a second pair is added
 * with a fixed string appended to both file names. That string is built once, in the static
 * initializer, by XORing each character of a literal with a repeating seven-value key.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.Map;

class PathMapResolver {
    private final Path basePath;
    /**
     * Assigned once in the static initializer and shared by every instance.
     */
    private static final String suffix;

    PathMapResolver(Path basePath) {
        this.basePath = basePath;
    }

    Map<Path, Path> resolveMappings(long seed, Map<MappingEntry, MappingEntry> map) {
        boolean enabled = ObfuscationFlags.enabled;
        Object2ObjectOpenHashMap<Path, Path> mappings = new Object2ObjectOpenHashMap<Path, Path>();
        // When the flag is clear, a null map yields an empty result.
        if (enabled || map != null) {
            map.forEach((source, target) -> {
                long suffixKey = 0x2B694BA20D9L ^ 0x56048B4C3827L;
                boolean enabledNow = ObfuscationFlags.enabled;
                Path sourcePath = Path.of(source.resolve(this.basePath));
                Path targetPath = Path.of(target.resolve(this.basePath));
                // As with any Map.put, a later entry that resolves to the same source path
                // replaces an earlier one.
                mappings.put(sourcePath, targetPath);
                // Adds the companion pair. Example: a.png mapped to b.png also maps a.png plus the
                // suffix to b.png plus the suffix.
                if (!enabledNow && source.hasSuffix()) {
                    mappings.put(this.withSuffix(sourcePath, suffixKey), this.withSuffix(targetPath, suffixKey));
                }
            });
        }
        return mappings;
    }

    private Path withSuffix(Path p, long l) {
        // Keeps the parent directory and appends the suffix to the last path element only.
        return p.resolveSibling(String.valueOf(p.getFileName()) + suffix);
    }

    static {
        // XOR-decodes the literal with a 7-entry key
        char[] arrc2 = "".toCharArray();
        int n = arrc2.length;
        int n2 = 0;
        boolean bl = n > 1;
        while (true) {
            if (!bl) {
                // Key value cycles by index mod 7, so index 7 uses the same value as index 0.
                arrc2[n2] = (char)(arrc2[n2] ^ switch (n2 % 7) {
                    case 0 -> 15;
                    case 1 -> 41;
                    case 2 -> 33;
                    case 3 -> 59;
                    case 4 -> 76;
                    case 5 -> 55;
                    default -> 119;
                });
                ++n2;
                bl = true;
            }
            if (n <= n2) break;
            bl = false;
        }
        // Interned, so the result is the canonical String instance.
        suffix = new String(arrc2).intern();
    }
}
