/*
 * Walks a directory tree with symbolic links followed, handing each visit to a DirectoryVisitor
 * built from this walker and the consumer.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

class DirectoryWalker {
   private static final long maxDepth = 0xF92763C296445535L ^ 0x194CE9BBAACAL;

   void walkDirectory(char keyHigh, int keyMid, Path root, int keyLow, IoPathConsumer consumer) throws IOException {
      // keyHigh fills the top 16 bits, keyMid fills bits 16 to 47, and keyLow, cut to its low 16
      // bits, fills the bottom.
      long key = (long)keyHigh << 48 | (long)keyMid << 32 >>> 16 | (long)keyLow << 48 >>> 48;
      Files.walkFileTree(root, EnumSet.of(FileVisitOption.FOLLOW_LINKS), (int)maxDepth, new DirectoryVisitor(this, consumer));
   }
}
