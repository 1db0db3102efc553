/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package net.lanrania.craftengine.core.plugin.script;

public class TaskActionParsers {
}
