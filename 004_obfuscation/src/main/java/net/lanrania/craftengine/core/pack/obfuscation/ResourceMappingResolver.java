/*
 * Turns a map of MappedResource pairs into a map from source Path to target Path, both resolved
 * against basePath. When a source has a suffix and debug is off, it also maps the suffixed source
 * to the suffixed target. The suffix is built once in the static initializer by XORing characters
 * with a repeating key.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.BiConsumer;

class ResourceMappingResolver {
    private final Path basePath;
    private static final String suffix;

    ResourceMappingResolver(Path basePath) {
        this.basePath = basePath;
    }

    Map resolveMappings(long seed, Map map) {
        boolean debug = DebugFlags.enabled;
        Object2ObjectOpenHashMap destinationMap = new Object2ObjectOpenHashMap();
        // Outside debug mode a null map yields an empty result.
        if (!debug && map == null) return destinationMap;
        // put replaces earlier values, so when two sources resolve to the same path the later pair
        // wins.
        map.forEach((BiConsumer<MappedResource, MappedResource>) (sourceKey, targetKey) -> {
            long suffixKey = 0x7db410c3ff97L ^ 0xcaa2692efeeL;
            // Splits the key into its high 32, middle 16 and low 16 bits, which withSuffix rejoins
            // at its first line.
            int keyHigh = (int) (suffixKey >>> 32);
            int keyMid = (int) (suffixKey << 32 >>> 48);
            int keyLow = (int) (suffixKey << 48 >>> 48);
            Path sourcePath = Path.of(sourceKey.resolveIn(this.basePath));
            Path targetPath = Path.of(targetKey.resolveIn(this.basePath));
            boolean inDebug = DebugFlags.enabled;
            destinationMap.put(sourcePath, targetPath);
            if (!inDebug && sourceKey.hasSuffix()) {
                destinationMap.put(this.withSuffix(keyHigh, sourcePath, (char) keyMid, (short) keyLow), this.withSuffix(keyHigh, targetPath, (char) keyMid, (short) keyLow));
            }
        });
        return destinationMap;
    }

    private Path withSuffix(int keyHigh, Path path, char keyMid, short keyLow) {
        long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        // Keeps the parent directory and appends the suffix to the file name, so "a/b.png" becomes
        // "b.png" followed by the suffix, in "a".
        return path.resolveSibling(path.getFileName() + suffix);
    }

    static {
        char[] cArray = "".toCharArray();
        int length = cArray.length;
        int i = 0;
        // XOR each character with a repeating seven-value key
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 51;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ mask);
            i++;
        } while (i < length);
        // Interning lets equal strings share one instance.
        suffix = new String(cArray).intern();
    }
}
