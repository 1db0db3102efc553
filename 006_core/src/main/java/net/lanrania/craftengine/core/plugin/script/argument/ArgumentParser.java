package net.lanrania.craftengine.core.plugin.script.argument;

import net.lanrania.craftengine.core.plugin.script.TokenStringReader;

/**
 * T is fixed per implementation here, unlike TaskActionParser, where each call picks it.
 */
public interface ArgumentParser<T> {

    T parse(TokenStringReader input);
}
