/*
 * Walks a file tree and, for each JSON file, reads its object through the shared KeyMapperImpl.
 * The pairs that KeyMapperImpl.collectPairs extracts are added to a set the caller supplies.
 * visitFile is the walker's entry point and forwards each path, with a fixed seed, to
 * visitJsonFile.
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

class JsonFileVisitor extends SimpleFileVisitor {
  /**
   * The caller owns this set, and it accumulates pairs across every visited file.
   */
  final Set pairs;
  final KeyMapperImpl reader;

  JsonFileVisitor(KeyMapperImpl reader, Set pairs) {
    this.reader = reader;
    this.pairs = pairs;
  }

  @NotNull
  public FileVisitResult visitJsonFile(
      @NotNull Path file, @NotNull BasicFileAttributes attrs, long seed) {
    long pairSeed = seed ^ 0x63abd86f09baL;
    boolean enabled = Flags.enabled;
    JsonObject data;
    if (FileUtils.isJsonFile(file)) {
      data = this.reader.readJson(file);
      // Pairs are collected only for a non-negative seed when data is non-null or Flags.enabled is
      // set; the non-short-circuit | evaluates both sides.
      if (seed >= 0L && (data != null | enabled)) {
        KeyMapperImpl.collectPairs(pairSeed, data, (Consumer<Pair>) this.pairs::add);
      }
    }
    // Every file, JSON or not, lets the walk go on.
    return FileVisitResult.CONTINUE;
  }

  @Override
  @NotNull
  public FileVisitResult visitFile(@NotNull Object file, @NotNull BasicFileAttributes attrs)
      throws IOException {
    return this.visitJsonFile(
        (Path) file, attrs, 0x1f92ab9d2ce2L ^ 0x3685dfea4487L);
  }
}
