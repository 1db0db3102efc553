/*
 * Packs every non-directory path under a source directory into a zip file, naming each entry by
 * its path relative to the source with forward slashes. zipDirectory walks the tree and opens each
 * file, while writeEntry opens one entry, copies one stream into it and closes it, so entries
 * never overlap.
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

class ZipArchiver {
    private static final long bufferSize = 0x3513ba185e5e5d43L ^ 0x28e15e5e4d43L;
    private ZipArchiver() {}

    public static void zipDirectory(Path sourceDirectory, long key, Path zipFilePath) throws IOException {
        // Both the zip stream and the walk stream are closed by try-with-resources; closing the
        // ZipOutputStream finishes the archive.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFilePath));
             Stream<Path> walk = Files.walk(sourceDirectory)
        ) {
            for (Path path : (Iterable<Path>) walk::iterator) {
                String relativePath;
                // Directories get no entries of their own, so empty directories do not appear in
                // the archive.
                if (!Files.isDirectory(path)) {
                    // Backslashes become forward slashes so entry names match zip convention on
                    // every platform; for example "assets\a.png" becomes "assets/a.png".
                    relativePath = sourceDirectory.relativize(path).toString().replace("\\", "/");
                    ZipEntry zipEntry = new ZipEntry(relativePath);
                    try (InputStream is = Files.newInputStream(path)) {
                        writeEntry(0x12a9e8281f29L ^ key, zipEntry, is, zos);
                    }
                }
            }
        }
    }

    public static void writeEntry(long key, ZipEntry zipEntry, InputStream is, ZipOutputStream zos) throws IOException {
        // A new entry must be started before any data is written to it.
        zos.putNextEntry(zipEntry);
        byte[] buffer = new byte[(int) bufferSize];
        int bytesRead;
        // read returns -1 at end of stream and may fill less than the whole buffer, so only
        // bytesRead bytes are written each pass.
        while ((bytesRead = is.read(buffer)) != -1) {
            zos.write(buffer, 0, bytesRead);
        }
        // Closing the entry here lets the next call start a fresh entry.
        zos.closeEntry();
    }
}
