/*
 * Supplies the key a route step uses to look up a child.
 */
package net.lanrania.craftengine.libraries.yaml.route.element;

/**
 * One step of a Route: a key in a section or an index in a sequence.
 */
public interface RouteElement<T> {
    T key();
}
