/*
 * Walks a file tree and, for each JSON file, loads it through the JsonSource and adds every Key
 * that JsonSource.collectKeys reports to the set given to the constructor. Every path returns
 * CONTINUE, so a file is only ever skipped and the walk is never stopped.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;
import java.util.function.Consumer;

import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.NotNull;

class JsonFileCollector extends SimpleFileVisitor<Path> {
    final Set<Key> collected;
    final JsonSource reader;

    JsonFileCollector(JsonSource jsonSource, Set<Key> set) {
        this.reader = jsonSource;
        this.collected = set;
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Path path, @NotNull
    BasicFileAttributes basicFileAttributes) throws IOException {
        // visitFile passes a key built from two constants, so every visited file goes through the
        // same checks in processJsonFile.
        return this.processJsonFile(path, 0x1c2694a77894L ^ 0x10c3e79d4070L, basicFileAttributes);
    }

    @NotNull
    public FileVisitResult processJsonFile(@NotNull Path path, @NotNull long key, @NotNull BasicFileAttributes basicFileAttributes) {
        // collectKeys gets this derived key rather than the key passed in.
        long collectKey = key ^ 0x6AE815D23910L;
        boolean debug = DebugFlags.enabled;
        if (!FileUtils.isJsonFile(path)) return FileVisitResult.CONTINUE;
        JsonObject jsonObject = this.reader.loadJson(path);
        // A negative key skips the file, although it has already been loaded.
        if (key < 0L) return FileVisitResult.CONTINUE;
        // With DebugFlags off, a file that loads as null adds nothing.
        if (!debug && jsonObject == null) return FileVisitResult.CONTINUE;
        // Keys are added straight into the caller's set, so a key found in several files is stored
        // once.
        JsonSource.collectKeys(collectKey, jsonObject, (Consumer<Key>) this.collected::add);
        return FileVisitResult.CONTINUE;
    }
}
