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
    public static void writeArchive(Path path, Path path2, long l, @Nullable int n, @Nullable Map map) throws IOException {
        new ArchiveBuilder().build(path, l ^ 0x4b06516cda24L, path2, n, map);
    }

    static void writeEntries(long l, Path path, PathListener pathListener) throws IOException {
        new FileTreeWalker().walkTree(path, pathListener, l ^ 0x71c7d58a992aL);
    }

    static void writeHeader(ArchiveOutput archiveOutput, int n, long l) throws IOException {
        PackArchiveWriter.writeInt(l ^ 0x5de617e2b39fL, archiveOutput, PackArchiveWriter.decodeKey(6892, 0x616ecfbb95796a46L ^ l));
    }

    static void writeFileEntry(Path path, ArchiveOutput archiveOutput, IdentityArrayList list, PathRemapper pathRemapper, long l) throws IOException {
        long l2 = l ^ 0x32ed2c051c67L;
        long l3 = l2 >>> 16;
        int n = (int)(l2 << 48 >>> 48);
        long l4 = l ^ 0x700773034141L;
        long l5 = l ^ 0x5cd0f99e779aL;
        ListEntry entry = new ListEntry();
        PackFileData fileData = PackArchiveWriter.createArchiveHeader(Files.readAllBytes(path));
        PackArchiveWriter.writeMagic(archiveOutput, l5);
        archiveOutput.write(fileData.data);
        PackArchiveWriter.fillEntry(entry, archiveOutput, fileData, l3, pathRemapper.resolvePath(l4, path), (char)n);
        list.addItem(entry);
    }

    private static PackFileData createArchiveHeader(byte[] byArray) {
        return new PackFileData();
    }

    private static void fillEntry(ListEntry entry, ArchiveOutput archiveOutput, PackFileData fileData, long l, String string, char c) {
        long l2 = l << 16 | (long)c << 48 >>> 48;
        long l3 = l2 ^ 0x1810f4eafc53L;
        boolean debug = DebugFlags.enabled;
        entry.nameOffset = archiveOutput.allocateName(l3);
        int flags;
        try {
            entry.nameBytes = string.getBytes(StandardCharsets.UTF_8);
            flags = fileData.dirty ? 1 : 0;
            if (!debug) {
                flags = flags != 0 ? PackArchiveWriter.decodeKey(6051, 0x6bc55ad13ba83505L ^ l2) : 0;
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        entry.flags = flags;
    }

    static void writeAllEntries(ArchiveOutput archiveOutput, List list, long l) throws IOException {
        long l2 = l ^ 0x7bcbc7a70c93L;
        long l3 = l ^ 0x308a80dce4f2L;
        list.forEach((Consumer<ListEntry>) listEntry -> {
            long l4 = 0x54b4e8ad5e59L ^ 0x4f95badc4d43L;
            try {
                PackArchiveWriter.writeEntryName(l4, archiveOutput, listEntry);
            } catch (IOException iOException) {
                throw new RuntimeException(iOException);
            }
        });
        PackArchiveWriter.writeEntryCount(archiveOutput, archiveOutput.allocateName(l2), list.size(), l3);
    }

    private static void writeMagic(ArchiveOutput archiveOutput, long l) throws IOException {
        PackArchiveWriter.writeInt(l ^ 0x7257f97c8a6cL, archiveOutput, PackArchiveWriter.decodeKey(17556, 0x319df1734bd70dc9L ^ l));
    }

    private static void writeEntryName(long l, ArchiveOutput archiveOutput, ListEntry listEntry) throws IOException {
        PackArchiveWriter.writeInt(l ^ 0x16aab11a3917L, archiveOutput, PackArchiveWriter.decodeKey(13278, 0x55839f935ac949fbL ^ l));
    }

    private static void writeEntryCount(ArchiveOutput archiveOutput, long l, long l2, long l3) throws IOException {
        PackArchiveWriter.writeInt(l3 ^ 0x4f3b9f76f5a3L, archiveOutput, PackArchiveWriter.decodeKey(5957, 0x228d5eb2f7d6a1d2L ^ l3));
    }

    private static void writeInt(long l, OutputStream outputStream, int n) throws IOException {
        outputStream.write(n >> PackArchiveWriter.decodeKey(20954, 0x527114e1667012ecL ^ l));
        outputStream.write(n >> PackArchiveWriter.decodeKey(12987, 0x58da1c3cf5d9718bL ^ l));
        outputStream.write(n >> PackArchiveWriter.decodeKey(31648, 0x59934c27723ab893L ^ l));
        outputStream.write(n);
    }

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
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
