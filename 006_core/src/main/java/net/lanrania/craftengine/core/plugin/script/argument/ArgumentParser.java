/*
 * Reads a value of type T from the same TokenStringReader that TaskActionParser takes.
 */
package net.lanrania.craftengine.core.plugin.script.argument;

import net.lanrania.craftengine.core.plugin.script.TokenStringReader;

public interface ArgumentParser<T> {

    T parse(TokenStringReader input);
}
