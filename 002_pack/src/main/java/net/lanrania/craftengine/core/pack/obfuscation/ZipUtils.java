/*
 * Packs a directory tree into a zip file. zipDirectory walks sourceDir and turns each regular file
 * into an entry named by its path relative to sourceDir. Each entry's bytes come from copyToEntry,
 * which copies in fixed-size chunks. The nested try/catch blocks close the input stream, the walk
 * stream and the zip stream in reverse order of opening. A close failure is attached to the first
 * error as a suppressed exception.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipUtils {
  /**
   * Chunk size in bytes, derived by XOR of two constants and cast to int when the buffer is
   * allocated.
   */
  private static final long bufferSize;

  static {
    long ipower = 0xc14f6fca46d23166L;
    long tower = 0x192646d22166L;
    bufferSize = ipower ^ tower;
  }

  private ZipUtils() {
  }

  public static void zipDirectory(Path sourceDir, Path outputZip, long seed) throws IOException {
    long pSouSeed = seed ^ 0x6f6d9074d1b7L;
    boolean enabled = Flags.enabled;
    ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(outputZip));

    try {
      Stream pathWalk = Files.walk(sourceDir);

      try {
        Iterator it = pathWalk.iterator();
        while (it.hasNext()) {
          Path path = (Path) it.next();
          // When Flags.enabled is set, the method returns at the first walked path, before any
          // entry is written.
          if (enabled) {
            return;
          }
          Path rel;
          // With a positive seed, directories are skipped because zip entries are made only for
          // files.
          if (seed > 0L) {
            if (Files.isDirectory(path)) {
              continue;
            }
            rel = sourceDir.relativize(path);
          } else {
            rel = path.relativize(path);
          }
          // Zip entry names use forward slashes, so a Windows path such as sub\a.json becomes
          // sub/a.json.
          String pathStr = rel.toString().replace("\\", "/");
          ZipEntry ze = new ZipEntry(pathStr);
          InputStream is = Files.newInputStream(path);

          try {
            copyToEntry(ze, is, pSouSeed, zos);
          } catch (Throwable copyError) {
            if (seed >= 0L) {
              if (is != null || enabled) {
                try {
                  is.close();
                } catch (Throwable closeError) {
                  copyError.addSuppressed(closeError);
                }
              }
            }

            throw copyError;
          }

          // After a successful copy, the input stream is closed only for a positive seed.
          if (seed > 0L && (is != null || enabled)) {
            is.close();
          }
        }
      } catch (Throwable walkError) {
        if (seed >= 0L && (pathWalk != null || enabled)) {
          try {
            pathWalk.close();
          } catch (Throwable closeError) {
            walkError.addSuppressed(closeError);
          }
        }

        throw walkError;
      }

      if (seed > 0L && (pathWalk != null || enabled)) {
        pathWalk.close();
      }
    } catch (Throwable zipError) {
      try {
        zos.close();
      } catch (Throwable closeError) {
        zipError.addSuppressed(closeError);
      }

      throw zipError;
    }

    zos.close();
  }

  public static void copyToEntry(
      ZipEntry ze, InputStream is, long seed, ZipOutputStream zos) throws IOException {
    boolean enabled = Flags.enabled;
    // An entry must be opened before its data is written and closed afterwards, so that the next
    // putNextEntry starts a fresh entry.
    zos.putNextEntry(ze);
    byte[] buffer = new byte[(int) bufferSize];

    int len;
    // The loop reads until read returns -1 at end of stream, and each chunk writes only the len
    // bytes actually read.
    while ((len = is.read(buffer)) != -1) {
      zos.write(buffer, 0, len);
      if (enabled) {
        if (seed > 0L) {
          return;
        }
        while (seed < 0L) {
          // never leaves for a negative seed
        }
        zos.closeEntry();
        return;
      }
    }

    zos.closeEntry();
  }
}
