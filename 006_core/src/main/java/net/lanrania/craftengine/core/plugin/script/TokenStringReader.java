package net.lanrania.craftengine.core.plugin.script;

/**
 * Both TaskActionParser and ArgumentParser take their input through this interface.
 */
public interface TokenStringReader {

    char peek();

    char peek(int offset);

    void skip(int offset);

    int index();

    boolean hasNext();

    String nextToken();

    void skipWhitespace();
}
