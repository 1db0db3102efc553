package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

class PackFileVisitor extends SimpleFileVisitor<Path>
{
    /**
     * A path in this set is neither read nor processed.
     */
    final Set<Path> allowedPaths;
    final java.util.List<CompletableFuture<Pair<String, byte[]>>> futures;
    final KeyMapping options;
    final List<EntryHeader> entries;
    final PackObfuscator writer;

    PackFileVisitor(PackObfuscator writer, Set<Path> allowedPaths, java.util.List<CompletableFuture<Pair<String, byte[]>>> futures, KeyMapping options, List<EntryHeader> entries) {
        this.writer = writer; this.allowedPaths = allowedPaths; this.futures = futures; this.options = options; this.entries = entries;
    }

    @NotNull
    public FileVisitResult collectFile(@NotNull long seed, @NotNull Path path, @NotNull BasicFileAttributes attributes) {
        try {
            // The upper 48 bits of shuffleId become the index given to processEntry, and its low
            // 16 bits become the priority.
            long shuffleId = seed ^ 0x731EA2ED50D7L;
            long obfuscatedIndex = shuffleId >>> 16;
            int priority = (int) (shuffleId << 48 >>> 48);
            long seedBytes = seed ^ 0x5AF63E5433C3L;
            long seedSha1 = seed ^ 0x71636B65E521L;

            if (allowedPaths.contains(path)) {
                return FileVisitResult.CONTINUE;
            }
            boolean inGlobalScope;

            // PNG files are read asynchronously; all other files go through processEntry
            if (inGlobalScope = FileUtils.isPngFile(path)) {
                // The relative path is computed inside the callback, after the read completes.
                futures.add(writer.readBytes(path, seedBytes).thenApply((bytes)-> {
                    return Pair.of(writer.root.relativize(path).toString(), bytes);
                }));
            }

            // Only non-PNG files reach this call, which gets the relative path, the file's digest,
            // the options and a sink that appends to entries.
            if (!inGlobalScope) writer.processEntry(obfuscatedIndex, writer.root.relativize(path).toString(), writer.digestOf(path, seedSha1), options, (short)priority, entries::add);

            return FileVisitResult.CONTINUE;
        }
        catch (IOException e) {
            // An IOException from digesting or processing is rethrown unchecked with the path in
            // the message, which ends the walk.
            throw new ResourcePackGenerationException(errorPrefix + path + "");
        }
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Path path, @NotNull BasicFileAttributes attributes) throws IOException {
        // The seed is constant, so every file derives the same index, priority and read and digest
        // keys.
        return collectFile(0xb8ff699ae36L ^ 0x21ef7725abfcL, path, attributes);
    }

    private static final String errorPrefix;

    static
    {
        errorPrefix = "".intern();
    }
}
