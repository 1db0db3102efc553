/*
 * Path callback that, unlike java.util.function.Consumer, may throw IOException.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.Path;

@FunctionalInterface
interface IoPathConsumer {
    public void accept(Path path) throws IOException;
}
