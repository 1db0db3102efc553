/*
 * Turns a YAML node tree into plain Java values by recursion: sections become insertion-ordered
 * maps, sequences become lists, any other node yields its own value, and a null node yields null.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class NodeValueProjection {
    static @Nullable Object represent(@Nullable YamlNode<?> node) {
        if (node == null) {
            return null;
        }
        if (node instanceof SectionNode section) {
            return representSection(section);
        }
        if (node instanceof SequenceNode sequence) {
            return representSequence(sequence);
        }
        return node.value();
    }

    private static Map<Object, Object> representSection(SectionNode section) {
        // Pre-size for the default load factor so the map does not resize while filling
        Map<Object, Object> values = new LinkedHashMap<>(Math.max((int) (section.value().size() / 0.75f) + 1, 16));
        for (Map.Entry<Object, YamlNode<?>> entry : section.value().entrySet()) {
            values.put(entry.getKey(), represent(entry.getValue()));
        }
        return values;
    }

    /**
     * The list is pre-sized to the node count and keeps element order. A null element becomes null
     * through represent.
     */
    private static List<Object> representSequence(SequenceNode sequence) {
        List<YamlNode<?>> nodes = sequence.value();
        List<Object> values = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            values.add(represent(nodes.get(i)));
        }
        return values;
    }
}
