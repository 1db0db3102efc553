/*
 * Builds an Action from a TokenStringReader; each caller chooses the Action's T.
 */
package net.lanrania.craftengine.core.plugin.script;

public interface TaskActionParser {

    <T> Action<T> parse(TokenStringReader input);
}
