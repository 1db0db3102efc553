/*
 * Rewrites pack paths. The constructor has RemapTable build a replacement map from the original
 * mapping. mapPath looks a path up in that map, falling back to the path itself, and normalizePath
 * turns the result into a string. Normalizing swaps one separator character for another and strips
 * every space. Both character codes come from decodeInt, which reads the shared static keys table
 * and caches its results in decodedInts.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Map;

/**
 * 路径重写器
 * 根据映射表查找路径，并将其转换为规范化的字符串。
 */
class PathRewriter {

    private static final long[] keys;
    private static final Integer[] decodedInts;

    static {
        try {
            // 拆分器：8字节 → long
            long n = 13205666828766L;
            long[] longs = new long[2];
            int i = 0, o = 0;
            String s = "";
            int length = s.length();
            // Each pass takes the next eight characters as bytes, packs them big-endian into one
            // long and XORs it with n.
            do {
                int start = o;
                o += 8;
                byte[] rawBytes = s.substring(start, o).getBytes("");
                long val = ((long) (rawBytes[0] & 0xFF) << 56) |
                        ((long) (rawBytes[1] & 0xFF) << 48) |
                        ((long) (rawBytes[2] & 0xFF) << 40) |
                        ((long) (rawBytes[3] & 0xFF) << 32) |
                        ((long) (rawBytes[4] & 0xFF) << 24) |
                        ((long) (rawBytes[5] & 0xFF) << 16) |
                        ((long) (rawBytes[6] & 0xFF) << 8) |
                        ((long) (rawBytes[7] & 0xFF));
                val ^= n;
                longs[i++] = val;
            } while (o < length);
            keys = longs;
            // 扁额缓存初始化
            decodedInts = new Integer[2];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private final Map<Path, Path> pathMap;

    PathRewriter(long salt, Path packRoot, Map<Path, Path> originalMap) {
        long seed = salt ^ 0x24488184809FL;
        RemapTable strategy = new RemapTable(packRoot);
        this.pathMap = strategy.build(originalMap, seed);
    }

    String mapPath(char keyHigh, short keyMid, int keyLow, Path path) {
        long key = ((long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32) ^ 0x597f82b261bbL;
        byte keyByte = (byte) (key >>> 56);
        int keyMiddle = (int) ((key << 8) >>> 32);
        int keyTail = (int) ((key << 40) >>> 40);

        // Paths absent from the map pass through unchanged.
        Path rawPath = pathMap.getOrDefault(path, path);
        return normalizePath(keyByte, keyMiddle, keyTail, rawPath);
    }

    private String normalizePath(byte keyByte, int keyMiddle, int keyTail, Path rawPath) {
        long composed = ((long) keyByte << 56 | (long) keyMiddle << 32 >>> 8 | (long) keyTail << 40 >>> 40);
        String str = rawPath.toString();
        int sep = decodeInt(20269, composed ^ 0x6DA35E7B9EE2CA33L);
        int forward = decodeInt(17894, composed ^ 0x13D919224F3140F9L);
        str = str.replace((char) sep, (char) forward);
        // Spaces are removed after the separator swap, so a path such as "a b" becomes "ab".
        str = str.replace(" ", "");
        return str;
    }

    private static int decodeInt(int encoded, long cipherSeed) {
        // The low 15 bits of cipherSeed, combined with encoded, pick the cache slot. The first
        // call for a slot computes the value from keys, and later calls return the cached value.
        int mask = (int) (cipherSeed & 0x7FFF) ^ 0x1D2B;
        int index = encoded ^ mask;
        if (decodedInts[index] == null) {
            int val = (int) (keys[index] ^ cipherSeed);
            decodedInts[index] = val;
        }
        return decodedInts[index];
    }

    /**
     * Throws t unchanged; the unchecked cast to T lets a checked exception escape without being
     * declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
