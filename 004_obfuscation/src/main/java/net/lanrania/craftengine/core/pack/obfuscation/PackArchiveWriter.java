/*
 * Writes pack archives through static helpers. writeArchive and writeEntries hand off to
 * ArchiveBuilder and FileTreeWalker. writeFileEntry writes a magic value and a file's data, then
 * appends a ListEntry describing it. writeAllEntries writes one name record per collected entry
 * followed by the entry count. Each helper receives a key XORed with its own constant, and integer
 * fields go through writeInt using values from decodeKey.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

final class PackArchiveWriter {
    public static void writeArchive(Path source, Path output, long seed, @Nullable int compressionLevel, @Nullable Map remappedResources) throws IOException {
        new ArchiveBuilder().build(source, seed ^ 0x4b06516cda24L, output, compressionLevel, remappedResources);
    }

    static void writeEntries(long key, Path path, PathListener pathListener) throws IOException {
        new FileTreeWalker().walkTree(path, pathListener, key ^ 0x71c7d58a992aL);
    }

    static void writeHeader(ArchiveOutput archiveOutput, int unused, long key) throws IOException {
        PackArchiveWriter.writeInt(key ^ 0x5de617e2b39fL, archiveOutput, PackArchiveWriter.decodeKey(6892, 0x616ecfbb95796a46L ^ key));
    }

    static void writeFileEntry(Path path, ArchiveOutput archiveOutput, IdentityArrayList entries, PathRemapper pathRemapper, long key) throws IOException {
        long entryKey = key ^ 0x32ed2c051c67L;
        // Splits entryKey into its upper 48 bits and low 16 bits, which fillEntry rejoins. For
        // example, 0x12345 becomes 0x1 and 0x2345, and 0x1 << 16 | 0x2345 gives 0x12345.
        long fillKeyHigh = entryKey >>> 16;
        int fillKeyLow = (int)(entryKey << 48 >>> 48);
        long pathKey = key ^ 0x700773034141L;
        long magicKey = key ^ 0x5cd0f99e779aL;
        ListEntry entry = new ListEntry();
        PackFileData fileData = PackArchiveWriter.createArchiveHeader(Files.readAllBytes(path));
        // The magic value comes before the data, and the entry is filled only after the data has
        // been written.
        PackArchiveWriter.writeMagic(archiveOutput, magicKey);
        archiveOutput.write(fileData.data);
        PackArchiveWriter.fillEntry(entry, archiveOutput, fileData, fillKeyHigh, pathRemapper.resolvePath(pathKey, path), (char)fillKeyLow);
        // Collected entries are written later by writeAllEntries, in insertion order.
        entries.addItem(entry);
    }

    private static PackFileData createArchiveHeader(byte[] bytes) {
        return new PackFileData();
    }

    /**
     * Stores the name as UTF-8 bytes and sets flags to 0 for data that is not dirty. Dirty data
     * gets 1 in debug mode and a decoded value otherwise.
     */
    private static void fillEntry(ListEntry entry, ArchiveOutput archiveOutput, PackFileData fileData, long keyHigh, String name, char keyLow) {
        long key = keyHigh << 16 | (long)keyLow << 48 >>> 48;
        long nameKey = key ^ 0x1810f4eafc53L;
        boolean debug = DebugFlags.enabled;
        // The name offset is taken from the output before the flags are computed.
        entry.nameOffset = archiveOutput.allocateName(nameKey);
        int flags;
        try {
            entry.nameBytes = name.getBytes(StandardCharsets.UTF_8);
            flags = fileData.dirty ? 1 : 0;
            if (!debug) {
                flags = flags != 0 ? PackArchiveWriter.decodeKey(6051, 0x6bc55ad13ba83505L ^ key) : 0;
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        entry.flags = flags;
    }

    static void writeAllEntries(ArchiveOutput archiveOutput, List entries, long key) throws IOException {
        long countOffsetKey = key ^ 0x7bcbc7a70c93L;
        long countKey = key ^ 0x308a80dce4f2L;
        // A Consumer cannot throw checked exceptions, so an IOException is wrapped and stops the
        // loop at the failing entry.
        entries.forEach((Consumer<ListEntry>) listEntry -> {
            long nameKey = 0x54b4e8ad5e59L ^ 0x4f95badc4d43L;
            try {
                PackArchiveWriter.writeEntryName(nameKey, archiveOutput, listEntry);
            } catch (IOException iOException) {
                throw new RuntimeException(iOException);
            }
        });
        // The count follows all the name records and uses a freshly allocated name offset.
        PackArchiveWriter.writeEntryCount(archiveOutput, archiveOutput.allocateName(countOffsetKey), entries.size(), countKey);
    }

    private static void writeMagic(ArchiveOutput archiveOutput, long key) throws IOException {
        PackArchiveWriter.writeInt(key ^ 0x7257f97c8a6cL, archiveOutput, PackArchiveWriter.decodeKey(17556, 0x319df1734bd70dc9L ^ key));
    }

    private static void writeEntryName(long key, ArchiveOutput archiveOutput, ListEntry listEntry) throws IOException {
        PackArchiveWriter.writeInt(key ^ 0x16aab11a3917L, archiveOutput, PackArchiveWriter.decodeKey(13278, 0x55839f935ac949fbL ^ key));
    }

    private static void writeEntryCount(ArchiveOutput archiveOutput, long offset, long count, long key) throws IOException {
        PackArchiveWriter.writeInt(key ^ 0x4f3b9f76f5a3L, archiveOutput, PackArchiveWriter.decodeKey(5957, 0x228d5eb2f7d6a1d2L ^ key));
    }

    /**
     * OutputStream.write keeps only the low 8 bits of its argument, so the three decoded shift
     * amounts choose which bytes of value are written before its lowest byte.
     */
    private static void writeInt(long key, OutputStream outputStream, int value) throws IOException {
        outputStream.write(value >> PackArchiveWriter.decodeKey(20954, 0x527114e1667012ecL ^ key));
        outputStream.write(value >> PackArchiveWriter.decodeKey(12987, 0x58da1c3cf5d9718bL ^ key));
        outputStream.write(value >> PackArchiveWriter.decodeKey(31648, 0x59934c27723ab893L ^ key));
        outputStream.write(value);
    }

    /**
     * Same lazy lookup as in the parser, with a different slot constant and an 8-slot table.
     */
    private static int decodeKey(int i, long l) {
        int n = i ^ (int) (l & 0x7FFFL) ^ 0x693e;
        if (PackArchiveWriter.keyCache[n] == null) {
            PackArchiveWriter.keyCache[n] = (int) (keyTable[n] ^ l);
        }
        return PackArchiveWriter.keyCache[n];
    }

    private static final long[] keyTable;
    private static final Integer[] keyCache;

    static {
        // Packs 8-character slices into longs XORed with l3. After the first string runs out, a
        // second string is read into the same array, and only the end of the second publishes the
        // table and cache.
        try {
            long l3 = 18178555543754L;
            long[] lArray = new long[8];
            int n = 0;
            String s = "";
            int length = "".length();
            int offset = 0;
            boolean secondSegment = false;
            // The key table is read from two consecutive segments
            while (true) {
                int start = offset;
                offset += 8;
                byte[] byArray = s.substring(start, offset).getBytes("");
                lArray[n++] = (((long) byArray[0] & 255L) << 56 | ((long) byArray[1] & 255L) << 48 | ((long) byArray[2] & 255L) << 40 | ((long) byArray[3] & 255L) << 32 | ((long) byArray[4] & 255L) << 24 | ((long) byArray[5] & 255L) << 16 | ((long) byArray[6] & 255L) << 8 | (long) byArray[7] & 255L) ^ l3;
                if (offset >= length) {
                    if (secondSegment) {
                        keyTable = lArray;
                        keyCache = new Integer[8];
                        break;
                    }
                    s = "";
                    length = "".length();
                    offset = 0;
                    secondSegment = true;
                }
            }
        } catch (Throwable t) {
            // Passes any failure on unchanged, including checked exceptions.
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
