package net.lanrania.craftengine.libraries.yaml.route.element;

/**
 * A step into a sequence, by index.
 */
public record IndexElement(Integer key) implements RouteElement<Integer> {
}
