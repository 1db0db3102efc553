package net.lanrania.craftengine.libraries.yaml.route.element;

/**
 * A step into a section, by key.
 */
public record KeyElement(Object key) implements RouteElement<Object> {
}
