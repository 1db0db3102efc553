/*
 * Writes pack entries as four-byte integer fields to a CountingOutputStream, with the output
 * offsets and a trailer recorded along the way. Every integer that is written comes from
 * decodeInt. decodeInt XORs a seed with one of eight longs unpacked in the static initializer and
 * caches the result. Callers pass one base seed per operation, and each helper derives its own
 * seed from it by XOR with a fixed constant. writeEntry adds one EntryRecord per pack file to an
 * EntryList, and writeAll then emits a header for each record followed by the trailer.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class PackWriter {
    static void writeEntries(Path packDirectory, long nameSeed, PathConsumer consumer) throws IOException {
        new EntryWriter().write(nameSeed ^ 0x4461612315a9L, packDirectory, consumer);
    }

    public static void convert(Path inputPath, Path outputPath, int password, @Nullable long convertKey, @Nullable Map pathRemappings) throws IOException {
        // The XORed key is split into three parts: bits 63 to 32 as an int, bits 31 to 16 as an
        // int, and bits 15 to 0 as a char. For example, a XORed value of 0x0000000100020003L gives
        // the arguments 1, 2 and char 3.
        new PackConverter().convert(inputPath, (int) ((convertKey ^ 0x68bbfb25503fL) >>> 32), (int) ((convertKey ^ 0x68bbfb25503fL) << 32 >>> 48),
                outputPath, password, (char) ((int) ((convertKey ^ 0x68bbfb25503fL) << 48 >>> 48)), pathRemappings);
    }

    static void writeMagic(CountingOutputStream output, long headerSeed, int flags) throws IOException {
        writeInt(output, decodeInt(18427, 0x7139bfc53f0adda4L ^ headerSeed), headerSeed ^ 0x6473de7be0c5L);
    }

    static void writeEntry(Path packDirectory, CountingOutputStream output, EntryList entryList, long baseSeed, PathRewriter rewriter) throws IOException {
        PackHeader packHeader;
        EntryRecord entry = new EntryRecord();
        long seed = baseSeed ^ 0x4a09f07ea21dL;
        // Despite its name, packDirectory is read here as a single file's bytes.
        packHeader = parseHeader(Files.readAllBytes(packDirectory));
        writeVersion(output, baseSeed ^ 0x7937c32f8452L);
        // The version field comes first, then the header data. fillEntry must run after this so
        // that the recorded offset counts these bytes.
        output.write(packHeader.data);
        // The derived seed is split into the top 16 bits as a char, bits 47 to 32 as a short and
        // the low 32 bits as an int.
        String newPath = rewriter.mapPath((char) (int) (seed >>> 48), (short) (int) (seed << 16 >>> 48), (int) (seed << 32 >>> 32), packDirectory);
        fillEntry(entry, output, packHeader, newPath, baseSeed ^ 0x9c006823fabL);
        entryList.addEntry(entry);
    }

    private static PackHeader parseHeader(byte[] data) {
        return new PackHeader();
    }

    private static void fillEntry(EntryRecord entry, CountingOutputStream output, PackHeader packHeader, String newPath, long seed) {
        entry.offset = output.getWrittenCount(seed ^ 0x558fb615f614L);
        entry.nameBytes = newPath.getBytes(StandardCharsets.UTF_8);
        // A compressed header gets flags from the key table, and any other header gets zero.
        if (packHeader.compressed) {
            entry.flags = decodeInt(14175, 0xda716650c40a466L ^ seed);
            return;
        }
        entry.flags = 0;
    }

    static void writeAll(CountingOutputStream output, List<EntryRecord> entries, long baseSeed) throws IOException {
        entries.forEach(entry -> {
            long encoded = 0x254a07a81781L;
            // Every entry gets the same value. It is split into the upper 56 bits and a low byte,
            // and writeEntryHeader joins them back with a shift and an OR.
            long sublimeEncoded = 0x6e547d58fcd3L ^ encoded;
            long packedSeed = sublimeEncoded >>> 8;
            byte flag = (byte) ((sublimeEncoded << 56) >>> 56);
            try {
                writeEntryHeader(output, entry, packedSeed, flag);
            } catch (IOException e) {
                // forEach lambdas cannot throw checked exceptions, so an IOException escapes
                // wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        });
        // The trailer is written after all entry headers. Its offset argument is therefore read
        // only once those headers have been counted.
        writeTrailer(baseSeed ^ 0x153d1da7c0fdL, output, output.getWrittenCount(baseSeed ^ 0x6f110aa10150L), entries.size());
    }

    private static void writeVersion(CountingOutputStream output, long headerSeed) throws IOException {
        writeInt(output, decodeInt(30294, 0x336b4cf7ca49de95L ^ headerSeed), headerSeed ^ 0xb65d172525fL);
    }

    private static void writeEntryHeader(CountingOutputStream output, EntryRecord entry, long packedSeed, byte flags) throws IOException {
        writeInt(output, decodeInt(1119, 0x6f94bba4366b180aL ^ ((packedSeed << 8) | ((long) flags << 56 >>> 56))), ((packedSeed << 8) | ((long) flags << 56 >>> 56)) ^ 0x706a7f91e6cdL);
    }

    private static void writeTrailer(long magicSeed, CountingOutputStream output, long dataOffset, long entryCount) throws IOException {
        writeInt(output, decodeInt(7278, magicSeed ^ 0x375a3990b0e38e8L), magicSeed ^ 0x5431b5ccde1fL);
    }

    private static int decodeInt(int encoded, long seed) {
        // The result indexes arrays of length eight, so each caller's encoded value and seed must
        // combine to 0 through 7. Otherwise an ArrayIndexOutOfBoundsException is thrown.
        int cacheIndex = encoded ^ (int) (seed & 0x7fffL) ^ 0x7700;
        // A null slot means the value has not been decoded yet. Each slot is computed once and
        // then reused.
        if (decodeCache[cacheIndex] == null) {
            decodeCache[cacheIndex] = (int) (encodedKeys[cacheIndex] ^ seed);
        }

        return decodeCache[cacheIndex];
    }

    private static void writeInt(OutputStream output, int value, long seed) throws IOException {
        // OutputStream.write keeps only the low eight bits, so each call emits one byte of the
        // value shifted by an amount taken from the key table. Four bytes are written per field.
        output.write(value >> decodeInt(6427, 0x1b7710a2ffa96380L ^ seed));
        output.write(value >> decodeInt(8545, 0x2f0982317f45bffL ^ seed));
        output.write(value >> decodeInt(7216, 0x71c86d87dbee66adL ^ seed));
        output.write(value);
    }

    private static final long[] encodedKeys;

    private static final Integer[] decodeCache;

    static {
        try {
            long key = 36792301633561L;
            long[] keys = new long[8];
            int count = 0;
            String data = "";
            int length = ""
                    .length();
            int offset = 0;
            boolean lastPart = false;
            // the key table is packed as 8-byte big-endian blocks spread over two strings
            while (true) {
                int start = offset;
                offset += 8;
                byte[] bytes = data.substring(start, offset).getBytes("");
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                        | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                // Each block is XORed with the fixed key before it is stored. More than eight
                // blocks in total would overflow keys.
                keys[count++] = packed ^ key;
                // Once the first string is used up, the loop moves to the second string. It stops
                // after the second string is also used up.
                if (offset >= length) {
                    if (lastPart) {
                        break;
                    }
                    data = "";
                    length = "".length();
                    offset = 0;
                    lastPart = true;
                }
            }
            encodedKeys = keys;
            decodeCache = new Integer[8];
        } catch (Throwable thrown) {
            // Any failure during unpacking is rethrown unchanged, so class initialization fails
            // with the original throwable.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(...), which the compiler
     * accepts as ending the block.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
