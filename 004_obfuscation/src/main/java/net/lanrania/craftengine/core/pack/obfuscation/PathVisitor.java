/*
 * File-tree visitor that hands each visited file's path to the listener and keeps walking.
 * Directory handling and failures follow SimpleFileVisitor's default behavior.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

class PathVisitor extends SimpleFileVisitor<Path> {
   final PathListener listener;

   PathVisitor(FileTreeWalker walker, PathListener listener) {
      this.listener = listener;
   }

   @Override
   @NotNull
   public FileVisitResult visitFile(@NotNull Path path, @NotNull BasicFileAttributes attributes) throws IOException {
      // An exception from the listener propagates and stops the walk, because CONTINUE is returned
      // only after onFile completes.
      this.listener.onFile(path);
      return FileVisitResult.CONTINUE;
   }

}
