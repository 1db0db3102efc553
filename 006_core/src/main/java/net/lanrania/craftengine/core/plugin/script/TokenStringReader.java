/*
 * Declares character lookahead, skipping, position, whitespace and token reading, which both
 * ArgumentParser and TaskActionParser take.
 */
package net.lanrania.craftengine.core.plugin.script;

public interface TokenStringReader {

    char peek();

    char peek(int offset);

    void skip(int offset);

    int index();

    boolean hasNext();

    String nextToken();

    void skipWhitespace();
}
