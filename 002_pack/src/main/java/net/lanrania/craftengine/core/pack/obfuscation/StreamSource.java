/*
 * Functional source of a Stream per ParseContext; empty() ignores the context.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.stream.Stream;

interface StreamSource {
    Stream stream(ParseContext context);

    static StreamSource empty() {
        return context -> Stream.empty();
    }
}
