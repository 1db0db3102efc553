package net.lanrania.craftengine.core.plugin.script;

/**
 * The unit a script runs; TaskContext hands it out.
 */
public interface Task {
}
