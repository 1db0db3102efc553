/*
 * Computes three int constants once, when the class loads. It reads an encoded string eight
 * characters at a time and packs each chunk's bytes into a big-endian long, then XORs that long
 * with a fixed key and keeps its low 32 bits.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class PackConstants {
    static final int CONST_A;
    static final int CONST_B;
    static final int CONST_C;

    private PackConstants() {
    }

    static {
        try {
            long key = 42667506776613L;
            long[] values = new long[3];
            int index = 0;
            String encoded = "";
            int length = "".length();
            int offset = 0;
            // Every 8 bytes form one big-endian long, XOR-ed with the key.
            while (true) {
                int start = offset;
                offset += 8;
                // The substring's bytes come from getBytes with the named charset, and bytes[0]
                // becomes the most significant byte of the long.
                byte[] bytes = encoded.substring(start, offset).getBytes("");
                values[index++] = ((bytes[0] & 0xFFL) << 56 | (bytes[1] & 0xFFL) << 48 | (bytes[2] & 0xFFL) << 40
                        | (bytes[3] & 0xFFL) << 32 | (bytes[4] & 0xFFL) << 24 | (bytes[5] & 0xFFL) << 16
                        | (bytes[6] & 0xFFL) << 8 | bytes[7] & 0xFFL) ^ key;
                // The fields are assigned only after the last chunk, which keeps each final field
                // assigned exactly once, from its own slot in values.
                if (offset >= length) {
                    CONST_C = (int) values[2];
                    CONST_A = (int) values[0];
                    CONST_B = (int) values[1];
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Any exception, including a checked one from getBytes, leaves the initializer as it
            // is, without being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to the type parameter lets a checked Throwable be thrown without a
     * declaration, and the RuntimeException return type allows the form throw rethrow(thrown).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
