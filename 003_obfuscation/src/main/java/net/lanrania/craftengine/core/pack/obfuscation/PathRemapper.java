package net.lanrania.craftengine.core.pack.obfuscation;

import java.nio.file.Path;
import java.util.Map;

/**
 * Maps pack file paths to output names: an override table built by PathMapResolver is consulted
 * first, then the chosen path's string has one character swapped for another and all spaces
 * removed. Both characters come from decryptInt, which reads keys unpacked once from a string at
 * class load.
 */
class PathRemapper {
    private final Map<Path,Path> pathOverrides;
    private static final long[] xorKeys;
    private static final Integer[] decodeCache = new Integer[2];

    static {
        long[] keys = new long[2];
        try {
            long mask = 90636017618926L;
            int index = 0;
            String encoded = "";
            int length = encoded.length();
            int offset = 0;
            // Each 8-byte chunk of the encoded string is one masked long
            do {
                int start = offset;
                offset += 8;
                byte[] bytes = encoded.substring(start, offset).getBytes("");
                // Eight bytes form a big-endian long, each masked with 0xff so sign extension does
                // not spill into higher bits.
                keys[index++] = ((bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                        | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL) ^ mask;
            } while (offset < length);
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchecked, which makes initialization of this class
            // fail.
            throw sneakyThrow(thrown);
        }
        xorKeys = keys;
    }

    PathRemapper(Path root, Map<Path, Path> resources, long seed) {
        this.pathOverrides = (new PathMapResolver(root)).resolveMappings(seed ^ 0x1d9ed614a33fL, resources);
    }

    String resolvePath(long seed, Path file) {
        Path resolved = this.pathOverrides.getOrDefault(file, file);
        return normalizePath(seed ^ 0x3ac7bada7afL, resolved);
    }

    private String normalizePath(long seed, Path file) {
        return file.toString()
                .replace((char) decryptInt(16676, 0x2893fea6182f7748L ^ seed), (char) decryptInt(11111, 0x2f0501048ad21d0aL ^ seed))
                .replace(" ", "");
    }

    private static int decryptInt(int data, long seed) {
        // The index must be 0 or 1 to fit decodeCache; the first value computed for an index is
        // kept and returned on every later call, whatever seed is passed.
        int index = data ^ (int)(seed & 32767L) ^ 5727;
        if (decodeCache[index] == null) {
            decodeCache[index] = (int)(xorKeys[index] ^ seed);
        }
        return decodeCache[index];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
