/*
 * Declares an empty generic type that TaskActionParser.parse returns, parameterized by T.
 */
package net.lanrania.craftengine.core.plugin.script;

public interface Action<T> {
}
