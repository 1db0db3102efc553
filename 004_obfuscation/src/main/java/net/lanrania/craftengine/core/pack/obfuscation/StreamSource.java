/*
 * Supplies a Stream from a ParseContext; emptySource ignores the context and returns an empty
 * stream.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.stream.Stream;

interface StreamSource {
    Stream streamOf(ParseContext parseContext);

    static StreamSource emptySource() {
        return parseContext -> Stream.empty();
    }
}
