/*
 * Subclasses implement only visitJson. visitFile picks files by a .json name, parses them with
 * GsonHelper and skips any that fail.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.lanrania.craftengine.core.plugin.locale.TranslationManager;
import net.lanrania.craftengine.core.util.GsonHelper;

/**
 * Hands each JSON object file of a pack folder to visitJson; a malformed file is logged and skipped.
 */
abstract class PackJsonVisitor extends SimpleFileVisitor<Path> {

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Only the name is checked, so any file ending in .json reaches the parser.
        if (file.getFileName().toString().endsWith(".json")) {
            JsonObject json;
            try {
                json = GsonHelper.readJsonFile(file).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                TranslationManager.instance().log("warning.config.resource_pack.generation.malformatted_json", file.toAbsolutePath().toString());
                return FileVisitResult.CONTINUE;
            }
            visitJson(file, json);
        }
        return FileVisitResult.CONTINUE;
    }

    abstract void visitJson(Path file, JsonObject json);
}
