package net.lanrania.craftengine.core.plugin.script;

/**
 * Declares no members, so T is not used by anything in this interface.
 */
public interface Action<T> {
}
