/*
 * Walks a folder and reads each JSON file through the JsonMappingLoader. It hands the object to
 * JsonMappingLoader.collectEntries, which adds each Pair to the shared set. visitFile passes a
 * fixed key, from which visitJsonFile derives entryKey for collectEntries.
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
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

class JsonEntryCollector extends SimpleFileVisitor {
    final JsonMappingLoader loader;
    final Set collected;

    JsonEntryCollector(JsonMappingLoader jsonMappingLoader, Set set) {
        this.loader = jsonMappingLoader;
        this.collected = set;
    }

    @NotNull
    public FileVisitResult visitJsonFile(long key, @NotNull Path file, @NotNull BasicFileAttributes attributes) {
        long entryKey = key ^ 0x5cf21a1d053fL;
        boolean verbose = DebugFlags.verbose;

        if (!FileUtils.isJsonFile(file)) {
            return FileVisitResult.CONTINUE;
        }

        // The file is read before the key is checked, so a negative key still reads every JSON
        // file but collects nothing.
        JsonObject data = this.loader.readJson(file);

        if (key >= 0L) {
            // A null read is skipped unless DebugFlags.verbose is set.
            if (!verbose && data == null) {
                return FileVisitResult.CONTINUE;
            }
            JsonMappingLoader.collectEntries(entryKey, data, (Consumer<Pair>) this.collected::add);
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Object file, @NotNull BasicFileAttributes attrs) throws IOException {
        return this.visitJsonFile(0x2764de6fff79L ^ 0x289900d4ea99L, (Path) file, attrs);
    }
}
