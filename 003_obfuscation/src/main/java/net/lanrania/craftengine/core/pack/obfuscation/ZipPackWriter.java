/*
 * Packs a source directory into a target file in one of two forms: a plain zip holding only
 * relative entry names, or an archive with a header, one entry per walked path and a footer.
 * writeArchive chooses the form from mode and a global flag, and each helper gets its own key
 * XOR-derived from the caller's.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lanrania.craftengine.core.util.CharacterUtils;

class ZipPackWriter {
   void writeArchive(Path source, Path target, long key, int mode, Map mappings) throws IOException {
      long simpleKey = key ^ 0x3aa7ad0f4c20L;
      long fullKey = key ^ 0x79f4818600e8L;
      boolean flag = ObfuscationFlags.flag;

      try {
         // Without the flag, mode picks the form; with it, a non-positive key writes nothing and
         // any positive key writes the full archive whatever the mode.
         if (!flag) {
            // mode 0 only lists the files, any other mode writes the full archive
            if (mode == 0) {
               this.writeZipFile(simpleKey, source, target);
               return;
            }
         } else if (key <= 0L) {
            return;
         }

         this.writeFilesToArchive(source, target, mode, mappings, fullKey);
      } catch (IOException e) {
         throw e;
      }
   }

   private void writeZipFile(long key, Path source, Path target) throws IOException {
      long walkKey = key ^ 0x7b80511cb082L;

      try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target))) {
         // only the entry names are written, the files' content is left out
         ArchiveUtils.walkFiles(walkKey, source, (path) -> {
            if (!Files.isDirectory(path)) {
               this.addZipEntry(source, path, zip);
            }
         });
      }
   }

   private void addZipEntry(Path source, Path path, ZipOutputStream zip) throws IOException {
      // Names are relative to source with backslashes turned into slashes, so a relative path such
      // as assets\a.png is stored as assets/a.png.
      zip.putNextEntry(new ZipEntry(CharacterUtils.replaceBackslashWithSlash(source.relativize(path).toString())));
   }

   private void writeFilesToArchive(Path source, Path target, int mode, Map mappings, long key) throws IOException {
      long remapKey = key ^ 0x9566a59fa0bL;
      long walkKey = key ^ 0x38d37d95fc4aL;
      long footerKey = key ^ 0x4de3dd7d942bL;
      long headerKey = key ^ 0x7d5795ae6098L;
      OutputStream out = Files.newOutputStream(target);

      try {
         try (EntryOutputStream entryStream = new EntryOutputStream(out)) {
            // identities is shared by every writeEntry call and then passed to writeFooter, so the
            // footer is written only after the walk has finished.
            IdentityList identities = new IdentityList();
            ArchiveUtils.writeHeader(entryStream, mode, headerKey);
            PathRemapper remapper = new PathRemapper(source, mappings, remapKey);
            ArchiveUtils.walkFiles(walkKey, source, (path) -> {
               // the trailing arguments are split out of one packed long
               long packed = 0x5e150351fe68L ^ 0x36e1866b7fcdL;
               // Bits 32 to 63 become the first int, bits 16 to 31 the second int, and bits 0 to
               // 15 the char.
               ArchiveUtils.writeEntry(path, entryStream, identities, remapper, (int)(packed >>> 32), (int)(packed << 32 >>> 48), (char)((int)(packed << 48 >>> 48)));
            });
            ArchiveUtils.writeFooter(entryStream, footerKey, identities);
         }
      } catch (Throwable e) {
         // out is closed here only for a positive key; if closing fails, that failure is attached
         // to the original error as suppressed rather than replacing it.
         if (key > 0L && out != null) {
            try {
               out.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }
         }

         throw e;
      }

      if (key > 0L && out != null) {
         out.close();
      }

   }
}
