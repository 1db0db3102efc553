/*
 * Computes a table-driven checksum that shifts right, over bytes fed in one at a time or as array
 * ranges. A shared lookup table is filled once when the class loads. Each instance keeps its
 * running value, which starts at all ones and is complemented on read. Use order is reset, then
 * any number of update or updateByte calls, then getValue. Table sizes, shift amounts and masks
 * come from decodeInt, so callers must pass the matching key.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * CRC32 lookup table and incremental checksum state.
 */
class Crc32Calculator {
    /**
     * Entry i is derived from i alone by the bit loop below, so it is shared read-only by all
     * instances.
     */
    private static final int[] crcTable; // CRC32 lookup table

    static {
        try {
            long key = 5171017036921L;
            long[] encodedWords = new long[7];
            int wordIndex = 0;
            String encoded = "";
            int segmentStart = 0;
            int segmentEnd = "".length();
            boolean secondSegment = false;
            while (true) {
                int endIndex = segmentStart + 8;
                long decodedWord = key;
                byte[] encodedBytes = encoded.substring(segmentStart, endIndex).getBytes("");

                // Each 8-byte block is read as a big-endian long and xored with the key
                decodedWord ^= ((((((((long) (encodedBytes[0] & 0xFF) << 56) | (((long) (encodedBytes[1] & 0xFF)) << 48)) | (((long) (encodedBytes[2] & 0xFF)) << 40)) | (((long) (encodedBytes[3] & 0xFF)) << 32)) | (((long) (encodedBytes[4] & 0xFF)) << 24)) | (((long) (encodedBytes[5] & 0xFF)) << 16)) | (((long) (encodedBytes[6] & 0xFF)) << 8)) | ((long) (encodedBytes[7] & 0xFF));
                encodedWords[wordIndex++] = decodedWord;
                segmentStart = endIndex;
                // When one segment runs out, the next one replaces it, and words keep filling
                // encodedWords in order. The loop ends only after the second segment is used up.
                if (endIndex >= segmentEnd) {
                    if (secondSegment) {
                        break;
                    }
                    // Continue with the second encoded segment
                    encoded = "";
                    segmentEnd = "".length();
                    segmentStart = 0;
                    secondSegment = true;
                }
            }
            encodedLongs = encodedWords;
            decodedInts = new Integer[7];
            // The table length and loop bounds all come from the decode cache, which must be set
            // just before.
            crcTable = new int[decodeInt(1254, 0x7b5f9809395acb80L ^ key)];
            int tableIndex = 0;
            while (tableIndex < decodeInt(27540, 0x6cc1cd7b56ed24f0L ^ key)) {
                int crc = tableIndex;
                int bitIndex = 0;
                while (true) {
                    try {
                        if (bitIndex >= decodeInt(27862, 0x309cf12db4c123b1L ^ key)) {
                            break;
                        }
                        // If the low bit is set, shift right and xor in a constant; otherwise only
                        // shift.
                        crc = (crc & 0x1) == 1 ? decodeInt(8315, 0x4a14467bc676ef1eL ^ key) ^ (crc >>> 1) : crc >>> 1;
                        bitIndex++;
                    } catch (MatchException exception) {
                        throw exception;
                    }
                }
                crcTable[tableIndex] = crc;
                tableIndex++;
            }
        } catch (Throwable exception) {
            // Lets checked exceptions leave the initializer. The JVM wraps any non-Error throwable
            // in ExceptionInInitializerError, and the class then cannot be used.
            throw rethrow(exception);
        }
    }

    /**
     * Starting from all ones makes leading zero bytes change the result.
     */
    private int crc = 0xFFFFFFFF; // Current CRC value

    // Reset CRC
    void reset() {
        this.crc = 0xFFFFFFFF;
    }

    // Update CRC with byte array
    void update(byte[] b, int off, int len, long watermarkKey) {
        // Works on a local copy and writes it back once. A zero len leaves the state unchanged,
        // and a bad off or len throws from the array access.
        int value = this.crc;
        for (int i = 0; i < len; i++) {
            value = (value >>> decodeInt(14805, 0x42c5850a416b39d5L ^ watermarkKey)) ^ crcTable[(value ^ b[off + i]) & decodeInt(27230, 0x7790c700e3d16a5fL ^ watermarkKey)];
        }
        this.crc = value;
    }

    // Update CRC with single byte
    void updateByte(int b, long watermarkKey) {
        int value = this.crc;
        value = (value >>> decodeInt(14805, 0x42c5edabf7b082c7L ^ watermarkKey)) ^ crcTable[(value ^ b) & decodeInt(24114, 0x604b30a26301e522L ^ watermarkKey)];
        this.crc = value;
    }

    // Get final CRC value
    int getValue() {
        // Doesn't reset the state, so updates may continue after a read.
        return ~this.crc;
    }

    private static final long[] encodedLongs;
    private static final Integer[] decodedInts;

    /**
     * Maps the ciphertext and key to a slot and caches the decoded int there, so each slot is
     * decoded once. With a wrong key the value is wrong, or the slot is out of range and the call
     * throws.
     */
    private static int decodeInt(int ciphertext, long key) {
        final int valueIndex = ciphertext ^ (int)(key & 0x7fffL) ^ 31517;
        final Integer cached = decodedInts[valueIndex];
        if (cached != null) {
            return (int)cached;
        }
        int decoded = (int)(encodedLongs[valueIndex] ^ key);
        return decodedInts[valueIndex] = decoded;
    }


    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
