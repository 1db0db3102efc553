package net.lanrania.craftengine.core.plugin.script;

/**
 * Parse declares its own T, so each caller picks the Action type, not the parser.
 */
public interface TaskActionParser {

    <T> Action<T> parse(TokenStringReader input);
}
