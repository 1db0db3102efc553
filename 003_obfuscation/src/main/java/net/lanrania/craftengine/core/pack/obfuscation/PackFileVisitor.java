package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;

import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

class PackFileVisitor extends SimpleFileVisitor<Path> {
    final Set<Path> allowedPaths;
    /**
     * Raw list of futures from processPng, each completing with a path/bytes Pair.
     */
    final List tasks;
    final CountingOutputStream context;
    final List<ObfuscatedResource> results;
    final PackObfuscator packContext;
    private static final String errorPrefix = decode("");

    PackFileVisitor(PackObfuscator packContext, Set<Path> allowedPaths, List tasks,
                    CountingOutputStream context, List<ObfuscatedResource> results) {
        this.packContext = packContext;
        this.allowedPaths = allowedPaths;
        this.tasks = tasks;
        this.context = context;
        this.results = results;
    }

    @NotNull
    @Override
    public FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attributes) throws IOException {
        // Every seed passed on below is derived from this value by XOR, one per call.
        long seed = 0x40ba68b6d491L ^ 0x6a750b1342beL;
        // When controlFlag is set, both the allowed-path check and the PNG branch are bypassed, so
        // every file goes through processFile.
        boolean flag = ObfuscationFlags.controlFlag;
        // Paths already in the set are skipped
        if (flag || !this.allowedPaths.contains(file)) {
            try {
                if (!flag) {
                    boolean isPng = FileUtils.isPngFile(file);
                    if (isPng) {
                        // The relative path is computed inside thenApply, so the Pair key is the
                        // file's location under rootPath.
                        this.tasks.add(this.packContext.processPng(file, seed ^ 0x559d2a582d06L).thenApply(bytes ->
                                Pair.of(this.packContext.rootPath.relativize(file).toString(), bytes)));
                        return FileVisitResult.CONTINUE;
                    }
                }

                // Runs synchronously; processFile receives the path relative to rootPath, the
                // file's bytes, the shared stream and results::add as its sink.
                this.packContext.processFile(this.packContext.rootPath.relativize(file).toString(), this.packContext.readFile(file, seed ^ 0x3fadaaa8e86eL), this.context, this.results::add, seed ^ 0x6e05ac39399aL);
            } catch (IOException e) {
                // Any IOException from reading or processing leaves visitFile as a
                // ResourcePackGenerationException whose message holds the file path.
                throw new ResourcePackGenerationException(errorPrefix + file + "");
            }
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * Same XOR scheme as in PackConstants but with its own seven-key cycle.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 21;
                    break;
                case 4:
                    key = 119;
                    break;
                case 5:
                    key = 81;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
