/*
 * Walks a directory tree and records a namespaced key for each JSON file, built from the file's
 * path relative to the root with its extension dropped. Keys go into the caller's set, so repeated
 * ids collapse and the caller reads the results after the walk finishes.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

import net.lanrania.craftengine.core.util.CharacterUtils;
import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.NotNull;

class JsonKeyCollector extends SimpleFileVisitor<Path> {
    final String namespace;
    final Path root;
    final Set<Key> keys;

    JsonKeyCollector(MappingObfuscator mappingObfuscator, String namespace, Path root, Set<Key> keys) {
        this.namespace = namespace;
        this.root = root;
        this.keys = keys;
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
        if (!FileUtils.isJsonFile(file)) return FileVisitResult.CONTINUE;
        // Backslashes become forward slashes, so models\item\sword.json relative to root gives
        // models/item/sword.json before the extension is stripped.
        String relativePath = CharacterUtils.replaceBackslashWithSlash(this.root.relativize(file).toString());
        Key resourceId = Key.of(this.namespace, FileUtils.pathWithoutExtension(relativePath));
        this.keys.add(resourceId);
        return FileVisitResult.CONTINUE;
    }
}
