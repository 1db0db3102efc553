/*
 * Supplies a stream of child items for a given ParseContext; empty() returns a source whose stream
 * has no elements, whatever the context.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.stream.Stream;

interface TokenStreamSource {
    public Stream streamChildren(ParseContext context);

    public static TokenStreamSource empty() {
        return parseContext -> Stream.empty();
    }
}
