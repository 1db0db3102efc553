package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

class PackFileVisitor extends SimpleFileVisitor {
    /**
     * Paths that are left out of the output when debug mode is off.
     */
    final Set skipPaths;
    /**
     * Receives the pending reads of PNG files, each completing with a pair of relative path and
     * file bytes.
     */
    final List futures;
    final CountingOutputStream output;
    final List results;
    final PackObfuscator obfuscator;

    private static final String errorPrefix;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 60;
                    break;
                case 4:
                    key = 31;
                    break;
                case 5:
                    key = 56;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        errorPrefix = new String(chars).intern();
    }

    PackFileVisitor(PackObfuscator obfuscator, Set skipPaths, List futures, CountingOutputStream output, List results) {
        this.obfuscator = obfuscator;
        this.skipPaths = skipPaths;
        this.futures = futures;
        this.output = output;
        this.results = results;
    }

    @NotNull
    public FileVisitResult processFile(@NotNull long key, @NotNull Path path, @NotNull BasicFileAttributes attributes) {
        long bytesKey = key ^ 0x5dfce84c0e2dL;
        long entryKey = key ^ 0x23a2a65a1515L;
        // The entry key is split into its upper bits and its low 16 bits, the latter passed as a
        // char; for example 0x123456789ABC gives 0x12345678 and 0x9ABC.
        long entryKeyHigh = entryKey >>> 16;
        int entryKeyLow = (int) (entryKey << 48 >>> 48);
        long hashKey = key ^ 0x20d7bd8ef50eL;
        boolean debug = DebugFlags.enabled;
        boolean matches = this.skipPaths.contains(path);
        try {
            if (!debug) {
                if (matches) {
                    return FileVisitResult.CONTINUE;
                }

                // The skip set has already been handled here, so from this point the flag records
                // whether the file is a PNG.
                matches = FileUtils.isPngFile(path);
            }

            if (key >= 0L) {
                if (!debug) {
                    if (matches) {
                        // PNG files are only read and passed on as they are
                        this.futures.add(this.obfuscator.loadBytesAsync(path, bytesKey).thenApply((bytes) -> Pair.of(this.obfuscator.packRoot.relativize(path).toString(), (byte[]) bytes)));
                    } else {
                        this.obfuscator.processEntry(entryKeyHigh, this.obfuscator.packRoot.relativize(path).toString(), this.obfuscator.computeHash(path, hashKey), (char) entryKeyLow, this.output, (Consumer<EntryMetadata>) this.results::add);
                    }

                    return FileVisitResult.CONTINUE;
                }

                // In debug mode the flag is forced true, so every file is processed as an entry
                // below rather than loaded as PNG bytes.
                matches = debug;
            }

            if (matches) {
                this.obfuscator.processEntry(entryKeyHigh, this.obfuscator.packRoot.relativize(path).toString(), this.obfuscator.computeHash(path, hashKey), (char) entryKeyLow, this.output, (Consumer<EntryMetadata>) this.results::add);
            }

            return FileVisitResult.CONTINUE;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, with the message naming the path being visited.
            throw new ResourcePackGenerationException(errorPrefix + path + "");
        }
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Object file, @NotNull BasicFileAttributes attributes) throws IOException {
        // Every file is visited with the same fixed key, from which processFile derives its
        // per-call keys.
        return this.processFile(0x18a283e88334L ^ 0x35f4e02545c5L, (Path) file, attributes);
    }
}
