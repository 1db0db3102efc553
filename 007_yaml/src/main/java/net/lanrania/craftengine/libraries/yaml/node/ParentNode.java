/*
 * Lets sections and sequences resolve a Route from themselves downward. getNodeOrNull takes one
 * element at a time. A section is asked for the adapted key and a sequence for an in-range index.
 * The walk returns null as soon as a step does not fit.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.route.element.IndexElement;
import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;

import org.jetbrains.annotations.Nullable;

/**
 * A node that holds children: a section or a sequence.
 */
public interface ParentNode<T> {

    /**
     * The wrapper itself.
     */
    YamlNode<?> yamlNode();

    int size();

    /**
     * Walks the route from this node; null once a step is missing. An empty route gives this node.
     */
    default @Nullable YamlNode<?> getNodeOrNull(Route route) {
        YamlNode<?> current = yamlNode();
        for (int i = 0; i < route.length() && current != null; i++) {
            RouteElement<?> element = route.getRouteElement(i);
            if (current instanceof SectionNode section) {
                // Any element kind can address a section, because adaptKey turns it to text: an
                // IndexElement 2 looks up the key "2".
                current = section.mutableValue().get(section.adaptKey(element.key()));
            } else if (current instanceof SequenceNode sequence && element instanceof IndexElement index) {
                int at = index.key();
                // An index outside 0..size-1 ends the walk with null instead of throwing. For a
                // two-item list, 2 and -1 both give null.
                current = at >= 0 && at < sequence.size() ? sequence.mutableValue().get(at) : null;
            } else {
                // A scalar, or a key step into a sequence, cannot go deeper.
                current = null;
            }
        }
        return current;
    }
}
