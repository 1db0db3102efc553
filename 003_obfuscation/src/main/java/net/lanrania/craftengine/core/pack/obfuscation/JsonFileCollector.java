package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

class JsonFileCollector
extends SimpleFileVisitor<Object> {
    final Set<Pair<MappingEntry, MappingEntry>> collected;
    final MappingObfuscator resolver;

    JsonFileCollector(MappingObfuscator obfuscator, Set<Pair<MappingEntry, MappingEntry>> set) {
        this.resolver = obfuscator;
        this.collected = set;
    }

    @NotNull
    public FileVisitResult visitJsonFile(@NotNull char ch, @NotNull char delimiter, int expectedValue, @NotNull Path p, @NotNull BasicFileAttributes a) {
        // Packs ch into bits 63–48, delimiter into bits 47–32 and expectedValue into bits 31–0,
        // then XORs the result with a second constant.
        long key = ((long)ch << 48 | ((long)delimiter << 48 >>> 16 | (long)expectedValue << 32 >>> 32)) ^ 0x240DDCDD3109L;
        boolean enabled = ObfuscationFlags.enabled;
        if (FileUtils.isJsonFile(p)) {
            JsonObject jsonObject = this.resolver.readJson(p);
            // When the flag is clear, a file for which readJson returns null is skipped; delimiter
            // must also be positive for any mappings to be collected.
            if (delimiter > 0 && (enabled || jsonObject != null)) {
                MappingObfuscator.collectMappings(key, jsonObject, this.collected::add);
            }
        }
        // Non-JSON files are ignored, and the walk continues after each file.
        return FileVisitResult.CONTINUE;
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Object file, @NotNull BasicFileAttributes basicFileAttributes) throws IOException {
        long key = 0x7E1D484F6E86L ^ 0x520EED752A14L;
        // Splits the XOR of two constants into a char from bits 63–48, a char from bits 47–32 and
        // an int from bits 31–0, the reverse of the packing in visitJsonFile.
        return this.visitJsonFile((char)(key >>> 48), (char)(key << 16 >>> 48), (int)(key << 32 >>> 32), (Path)file, basicFileAttributes);
    }
}
