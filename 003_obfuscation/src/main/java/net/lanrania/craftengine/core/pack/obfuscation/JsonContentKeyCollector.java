/*
 * Walks a folder and reads each JSON file through the reader. It passes the object to the static
 * collectKeys with a consumer that adds every key found to the shared set. visitFile supplies a
 * fixed seed to collectJsonKeys, which splits that seed into three extra arguments for
 * collectKeys.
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

class JsonContentKeyCollector extends SimpleFileVisitor {
    /**
     * Caller's set, filled in place and never cleared here.
     */
    final Set keys;
    final MappingObfuscator reader;

    /**
     * 收集单个 JSON 文件中的键名。
     */
    @NotNull
    public FileVisitResult collectJsonKeys(@NotNull long seed, @NotNull Path filePath, @NotNull BasicFileAttributes attributes) {

        // 由种子拆分出传给 collectKeys 的附加参数
        long keyParts = seed ^ 0x270ef7142274L;
        // high takes bits 32 to 63, mid bits 16 to 31 and low bits 0 to 15 of keyParts; the short
        // and char casts keep those 16 bits.
        int high = (int) (keyParts >>> 32);
        int mid = (int) ((keyParts << 32) >>> 48);
        int low = (int) ((keyParts << 48) >>> 48);
        boolean enabled = ObfuscationFlags.enabled;


        // Every path returns CONTINUE, so no single file stops the walk.
        if (!FileUtils.isJsonFile(filePath)) {
            return FileVisitResult.CONTINUE;
        }
        JsonObject jsonObject = reader.readJson(filePath);
        if (seed > 0 && (enabled || jsonObject != null))
            MappingObfuscator.collectKeys(jsonObject, (Consumer<Key>) this.keys::add, high, (short) mid, (char) low);
        return FileVisitResult.CONTINUE;
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Object file, @NotNull BasicFileAttributes attributes) throws IOException {

        return this.collectJsonKeys(0x4159cd78b8a4L ^ 0x2fc800c56ac5L, (Path) file, attributes);
    }

    JsonContentKeyCollector(MappingObfuscator mappingObfuscator, Set set) {
        this.reader = mappingObfuscator;
        this.keys = set;
    }
}
