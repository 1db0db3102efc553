/*
 * Turns a Path into a normalized string, first swapping in a target path that
 * ResourceMappingResolver resolves once, from a root path and a map of path lists. normalizePath
 * replaces one character with another and removes every space. The two characters come from
 * decodeConstant, which XORs stored longs with a key derived from the caller's key and caches each
 * result.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

class PathRemapper {
    private final Map<Path, Path> remappedPaths;

    PathRemapper(Path path, long key, Map<Path, List<Path>> map) {
        long mappingKey = key ^ 0x771D21E837DDL;
        ResourceMappingResolver resourceMappingResolver = new ResourceMappingResolver(path);
        this.remappedPaths = resourceMappingResolver.resolveMappings(mappingKey, map);
    }

    String resolvePath(long key, Path path) {
        // A path missing from the mapping passes through unchanged.
        Path target = this.remappedPaths.getOrDefault(path, path);
        // The caller's key is XOR-ed with a constant before it reaches normalizePath, so the
        // characters decoded there depend on what the caller passes.
        return this.normalizePath(target, key ^ 0x5A85F30A2C04L);
    }

    private String normalizePath(Path path, long key) {
        String text = path.toString();
        return text
                .replace((char) decodeConstant(16421, 0x79F6EF4091D69042L ^ key), (char) decodeConstant(7425, 0xA78FEA3BEE94D67L ^ key))
                .replace(" ", "");
    }

    private static int decodeConstant(int id, long key) {
        // The slot comes from the id, the low 15 bits of the key and a constant, and must land in
        // 0 or 1 because both arrays hold two entries; any other result throws
        // ArrayIndexOutOfBoundsException.
        int index = id ^ (int)(key & 0x7FFFL) ^ 0x6AD9;
        // A slot is decoded on its first use only, and later calls return the cached Integer even
        // when they pass a different key.
        if (decodeCache[index] == null) {
            decodeCache[index] = (int)(decodeKeys[index] ^ key);
        }
        return decodeCache[index];
    }

    private static final long[] decodeKeys;
    private static final Integer[] decodeCache;

    static {
        try {
            long key = 103632373783720L;
            long[] values = new long[2];
            int index = 0;
            String encoded = "";
            int length = "".length();
            int offset = 0;
            // Every 8 bytes form one big-endian long, XOR-ed with the key.
            while (true) {
                int start = offset;
                offset += 8;
                byte[] bytes = encoded.substring(start, offset).getBytes("");
                values[index++] = ((bytes[0] & 0xFFL) << 56 | (bytes[1] & 0xFFL) << 48 | (bytes[2] & 0xFFL) << 40
                        | (bytes[3] & 0xFFL) << 32 | (bytes[4] & 0xFFL) << 24 | (bytes[5] & 0xFFL) << 16
                        | (bytes[6] & 0xFFL) << 8 | bytes[7] & 0xFFL) ^ key;
                if (offset >= length) {
                    decodeKeys = values;
                    // The cache has one slot for each decoded long in decodeKeys.
                    decodeCache = new Integer[2];
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape the static initializer without being
     * wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
