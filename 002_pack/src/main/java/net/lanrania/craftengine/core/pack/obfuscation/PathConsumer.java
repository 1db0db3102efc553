/*
 * Callback receiving one path at a time; it may throw IOException.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.Path;

@FunctionalInterface
interface PathConsumer
{
    void accept(final Path path) throws IOException;
}
