/*
 * Three fixed instances tag a node's kind and carry its value type. The private constructor keeps
 * them the only ones, so comparing by identity is enough.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.List;
import java.util.Map;

/**
 * The kind of a node, typed by the value it holds.
 */
public final class YamlNodeType<X> {
    public static final YamlNodeType<Map<Object, YamlNode<?>>> SECTION = new YamlNodeType<>();
    public static final YamlNodeType<List<YamlNode<?>>> SEQUENCE = new YamlNodeType<>();
    public static final YamlNodeType<Object> SCALAR = new YamlNodeType<>();

    private YamlNodeType() {
    }
}
