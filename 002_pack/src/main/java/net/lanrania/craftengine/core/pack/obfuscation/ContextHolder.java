/*
 * Starts every instance with StreamSource.empty() as its state and a shared interned string as its
 * default value.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ContextHolder {
    private static final String prefix;
    StreamSource state;
    Object defaultValue;

    ContextHolder(long seed) {
        this.state = StreamSource.empty();
        this.defaultValue = prefix;
    }

    static
    {
        prefix = "".intern();
    }
}
