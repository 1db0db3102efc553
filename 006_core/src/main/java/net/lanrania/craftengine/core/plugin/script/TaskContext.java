/*
 * Exposes a single accessor that returns a Task.
 */
package net.lanrania.craftengine.core.plugin.script;

public interface TaskContext {

    Task task();
}
