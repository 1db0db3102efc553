/*
 * An immutable list of steps; ParentNode.getNodeOrNull does the lookup, while these helpers
 * compare, shorten and name routes.
 */
package net.lanrania.craftengine.libraries.yaml.route;

import java.util.List;
import java.util.stream.Collectors;

import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;

import org.jetbrains.annotations.Nullable;

/**
 * A path from the document to a node; the empty route is the document itself.
 */
public record Route(List<RouteElement<?>> elements) {

    public static Route from(RouteElement<?>... elements) {
        // List.of copies the array and rejects null elements.
        return new Route(List.of(elements));
    }

    public int length() {
        return elements.size();
    }

    public RouteElement<?> getRouteElement(int index) {
        return elements.get(index);
    }

    public RouteElement<?> getLastRouteElement() {
        return elements.getLast();
    }

    /**
     * True when this route is a proper prefix of the other.
     */
    public boolean isParentRouteOf(Route other) {
        // Elements compare by record equality, so IndexElement 1 and KeyElement 1 differ. [a] is a
        // parent of [a, b] but not of [a].
        return length() < other.length() && other.elements.subList(0, length()).equals(elements);
    }

    /**
     * The route without its last element; the empty route has no parent.
     */
    public @Nullable Route parent() {
        // [a, b] gives [a], and [a] gives the empty route. The result wraps a subList view of this
        // route's list.
        return elements.isEmpty() ? null : new Route(elements.subList(0, length() - 1));
    }

    public static String pathName(Route route) {
        // The route list, 1 is named list.1. Keys are joined as they are, so a key containing a
        // dot reads like two steps.
        return route.elements.stream().map(element -> String.valueOf(element.key())).collect(Collectors.joining("."));
    }
}
