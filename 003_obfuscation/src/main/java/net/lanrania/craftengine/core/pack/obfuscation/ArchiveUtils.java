/*
 * Writes pack archive entries and their index records. writeEntry reads a file fully, writes a
 * four-byte size value and the parsed entry bytes to an EntryOutputStream, then collects the
 * stream position and the remapped path in a PackedKeyData appended to an IdentityList.
 * writeEntries later emits one four-byte record per collected PackedKeyData, followed by a
 * trailer. Every integer written comes from a constant table decoded once in the static
 * initializer and looked up by decryptInt with a key derived from the caller's key.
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

final class ArchiveUtils {
   /**
    * Table entries as decoded by the static initializer; decryptInt XORs one with the caller's key
    * to get an int.
    */
   private static final long[] encryptedInts;
   /**
    * Per-index cache for decryptInt, filled lazily; null means the entry has not been computed
    * yet.
    */
   private static final Integer[] decryptedInts;

   // decodes the packed constant table from two chunks
   static {
      try {
         long key = 5057141306951L;
         long[] values = new long[8];
         int index = 0;
         String data = "";
         int length = ""
                 .length();
         int offset = 0;
         outer: while (true) {
            int start = offset;
            offset += 8;
            byte[] bytes = data.substring(start, offset).getBytes("");
            long[] target = values;
            int slot = index;
            index++;
            // Packs eight bytes big-endian into one long, e.g. bytes 01 02 03 04 05 06 07 08 give
            // 0x0102030405060708, which is then XORed with the key.
            long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48 | (bytes[2] & 0xffL) << 40
                    | (bytes[3] & 0xffL) << 32 | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                    | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
            // State -1 means the first chunk is still being read; when it runs out, the default
            // branch switches data to the second chunk and state becomes 0, and running out of the
            // second chunk publishes both tables.
            int state = -1;
            while (true) {
               long decoded = packed ^ key;
               switch (state) {
                  case 0:
                     target[slot] = decoded;
                     if (offset >= length) {
                        encryptedInts = values;
                        decryptedInts = new Integer[8];
                        break outer;
                     }
                     break;
                  default:
                     target[slot] = decoded;
                     if (offset >= length) {
                        data = "";
                        length = ""
                                .length();
                        offset = 0;
                        break;
                     }
                     continue outer;
               }
               int nextStart = offset;
               offset += 8;
               byte[] nextBytes = data.substring(nextStart, offset).getBytes("");
               target = values;
               slot = index;
               index++;
               packed = (nextBytes[0] & 0xffL) << 56 | (nextBytes[1] & 0xffL) << 48 | (nextBytes[2] & 0xffL) << 40
                       | (nextBytes[3] & 0xffL) << 32 | (nextBytes[4] & 0xffL) << 24 | (nextBytes[5] & 0xffL) << 16
                       | (nextBytes[6] & 0xffL) << 8 | nextBytes[7] & 0xffL;
               state = 0;
            }
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable unchanged, checked ones included, so class
         // initialization fails with it.
         throw rethrow(thrown);
      }
   }

   public static void writeZip(Path path, Path outputPath, int compressionLevel, @Nullable long key, @Nullable Map<String, byte[]> remappedResources) throws IOException {
      // Delegates to ZipPackWriter with the key mixed by a fixed XOR constant.
      new ZipPackWriter().writeArchive(path, outputPath, key ^ 0x4b9166630313L, compressionLevel, remappedResources);
   }

   static void walkTree(long key, Path path, IoPathConsumer ioPathConsumer) throws IOException {
      long mixedKey = key ^ 0x52ccf8ba2222L;
      // Splits the mixed key into three parts: the top 16 bits as a char, bits 16 to 47 as an int
      // and the low 16 bits as an int; for 0x0001000000020003 these are 1, 2 and 3.
      new DecoupledExtractor()
              .walkDirectory((char) (int) (mixedKey >>> 48), (int) (mixedKey << 16 >>> 32), path, (int) (mixedKey << 48 >>> 48), ioPathConsumer);
   }

   static void writeHeader(EntryOutputStream entryOutputStream, int i, long key) throws IOException {
      // Emits one four-byte value taken from the constant table.
      writeInt(entryOutputStream, key ^ 0x6e19ec8c1e42L, decryptInt(12147, 0x1eae9113b8aee37cL ^ key));
   }

   static void writeEntry(Path path, EntryOutputStream entryOutputStream, IdentityList identityList, PathRemapper pathRemapper, int keyHigh, int keyMid, char keyLow) throws IOException {
      // Reassembles a 64-bit key: keyHigh fills bits 32 to 63, the low 16 bits of keyMid fill bits
      // 16 to 31 and the low 16 bits of keyLow fill bits 0 to 15, so 1, 2 and 3 give
      // 0x0000000100020003.
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long fillKey = key ^ 0x772c08145c7cL;
      long pathKey = key ^ 0x7379a82a0639L;
      long sizeKey = key ^ 0x15cb62e3d306L;
      PackedKeyData keyData = new PackedKeyData();
      byte[] bytes = Files.readAllBytes(path);
      ParsedEntry entry = parseEntry(bytes);
      // Order matters: the size value goes first, then the entry bytes, and only then does
      // fillEntry query the stream position, so that position follows the data.
      writeSize(entryOutputStream, sizeKey);
      entryOutputStream.write(entry.data);
      fillEntry(fillKey, keyData, entryOutputStream, entry, pathRemapper.resolvePath(pathKey, path));
      // Each written entry adds exactly one PackedKeyData, which writeEntries later turns into one
      // record.
      identityList.append(keyData);
   }

   private static ParsedEntry parseEntry(byte[] bytes) {
      return new ParsedEntry();
   }

   private static void fillEntry(long key, PackedKeyData keyData, EntryOutputStream entryOutputStream, ParsedEntry entry, String string) {
      long mixedKey = key ^ 0x78224e27b77dL;
      // Splits the mixed key into its top 48 bits and a char from the low 16 bits for the position
      // query.
      keyData.valueA = entryOutputStream.position(mixedKey >>> 16, (char) (int) (mixedKey << 48 >>> 48));
      boolean enabled = ObfuscationFlags.enabled;
      keyData.bytes = string.getBytes(StandardCharsets.UTF_8);
      int state;
      block: {
         try {
            state = entry.compressed ? 1 : 0;
            if (enabled) {
               break block;
            }
         } catch (RuntimeException e) {
            throw e;
         }
         // Uncompressed entries always get count 0; compressed ones get 1 when the shared flag is
         // set, and otherwise a value from the constant table.
         state = state != 0 ? decryptInt(29738, 0xe04ae938dd839c3L ^ key) : 0;
      }
      keyData.count = state;
   }

   static void writeEntries(EntryOutputStream entryOutputStream, long key, List<PackedKeyData> list) throws IOException {
      long trailerKey = key ^ 0x618617f3f57aL;
      long positionSeed = key ^ 0x1077c338c22dL;
      long positionKey = positionSeed >>> 16;
      int positionPart = (int) (positionSeed << 48 >>> 48);
      // One record per PackedKeyData in list order; the IOException is wrapped because the forEach
      // lambda cannot throw checked exceptions.
      list.forEach(keyData -> {
         long recordKey = 0x6d4051030e01L ^ 0x13bf88ef5b6eL;
         // The split mirrors the reassembly in writeRecord: top 16 bits, bits 16 to 47, low 16
         // bits.
         int high = (int) (recordKey >>> 48);
         int mid = (int) (recordKey << 16 >>> 32);
         int low = (int) (recordKey << 48 >>> 48);

         try {
            writeRecord(entryOutputStream, (char) high, mid, keyData, low);
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      });
      // The trailer is written only after every record, so the position queried here follows them.
      writeTrailer(trailerKey, entryOutputStream, entryOutputStream.position(positionKey, (char) positionPart), list.size());
   }

   private static void writeSize(EntryOutputStream entryOutputStream, long key) throws IOException {
      writeInt(entryOutputStream, key ^ 0x541f43b710dbL, decryptInt(4994, 0x1ddd33e77e3ad110L ^ key));
   }

   private static void writeRecord(EntryOutputStream entryOutputStream, char keyHigh, int keyMid, PackedKeyData keyData, int keyLow) throws IOException {
      // Rebuilds the key: keyHigh in bits 48 to 63, the low 32 bits of keyMid in bits 16 to 47 and
      // the low 16 bits of keyLow in bits 0 to 15, the inverse of the split in writeEntries.
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      writeInt(entryOutputStream, key ^ 0x57df7d821717L, decryptInt(19627, 0x2cc7bf75f3d009f2L ^ key));
   }

   private static void writeTrailer(long key, EntryOutputStream entryOutputStream, long position, long value) throws IOException {
      writeInt(entryOutputStream, key ^ 0x3f2bb3ac1f8bL, decryptInt(25289, 0x5ea68aca93d6af08L ^ key));
   }

   // writes the value as four bytes using decoded shift amounts
   private static void writeInt(OutputStream outputStream, long key, int i) throws IOException {
      // OutputStream.write keeps only the low eight bits of its argument, so each call emits one
      // byte of the shifted value and the last emits the lowest byte of i.
      outputStream.write(i >> decryptInt(25974, 0x1ca735a075fdb73aL ^ key));
      outputStream.write(i >> decryptInt(31421, 0x2fa1bf09007a8f2L ^ key));
      outputStream.write(i >> decryptInt(16664, 0x7e24092ba2161353L ^ key));
      outputStream.write(i);
   }

   // looks up a constant from the decoded table, caching the result
   private static int decryptInt(int id, long key) {
      // The derived index must fall inside the eight-entry table; otherwise the array access
      // throws ArrayIndexOutOfBoundsException.
      int index = id ^ (int) (key & 0x7fffL) ^ 0x1036;
      // The first call for an index fixes its cached value; later calls for that index return it
      // whatever key they pass.
      if (decryptedInts[index] == null) {
         decryptedInts[index] = (int) (encryptedInts[index] ^ key);
      }
      return decryptedInts[index];
   }

   /**
    * Casting to the type parameter lets any throwable, checked or not, escape without a throws
    * clause; it never returns, and the RuntimeException return type lets callers write throw
    * rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
