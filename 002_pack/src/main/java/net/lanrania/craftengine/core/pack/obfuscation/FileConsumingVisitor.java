/*
 * Walks a file tree and hands the path of each visited file to a PathConsumer, always telling the
 * walk to continue. Directories get SimpleFileVisitor's default handling.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

class FileConsumingVisitor extends SimpleFileVisitor
{
    final PathConsumer consumer;
    
    FileConsumingVisitor(final FileTreeContext context, final PathConsumer consumer) {
        this.consumer = consumer;
    }
    
    @NotNull
    public FileVisitResult handleFile(@NotNull final Path path, @NotNull final BasicFileAttributes attrs) throws IOException {
        this.consumer.accept(path);
        return FileVisitResult.CONTINUE;
    }
    
    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull final Object file, @NotNull final BasicFileAttributes attrs) throws IOException {
        // The raw visitor receives files as Object, so this casts them to Path. An IOException
        // thrown by the consumer propagates out and ends the walk.
        return this.handleFile((Path)file, attrs);
    }
}
