/*
 * Walks a directory tree from start with symbolic links followed, capped at a fixed depth, and
 * hands each visit to a PathVisitor built around this walker and the listener.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

class FileTreeWalker {
    private static final long maxDepth = 0x6c9e5a3710b829c3L ^ 0x55c6f47d63cL;

    void walkTree(Path start, PathListener listener, long key) throws IOException {
        // The long depth constant is cast because Files.walkFileTree takes an int depth.
        Files.walkFileTree(start, EnumSet.of(FileVisitOption.FOLLOW_LINKS), (int) maxDepth, new PathVisitor(this, listener));
    }
}
