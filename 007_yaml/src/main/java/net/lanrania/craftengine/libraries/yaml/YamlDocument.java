package net.lanrania.craftengine.libraries.yaml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.engine.ExtendedConstructor;
import net.lanrania.craftengine.libraries.yaml.node.AbstractYamlNode;
import net.lanrania.craftengine.libraries.yaml.node.NodeMutation;
import net.lanrania.craftengine.libraries.yaml.node.SectionNode;
import net.lanrania.craftengine.libraries.yaml.node.SequenceNode;
import net.lanrania.craftengine.libraries.yaml.node.YamlNode;
import net.lanrania.craftengine.libraries.yaml.route.Route;

import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * The root section of a YAML file. It keeps, for each SnakeYAML value node, every attached wrapper
 * of it: an anchor and its aliases share one node, so they are found together.
 */
public class YamlDocument extends SectionNode {
    private final SparrowYaml sparrowYaml;
    private final Map<Node, List<AbstractYamlNode<?>>> references = new IdentityHashMap<>();

    public YamlDocument(SparrowYaml sparrowYaml, MappingNode rootNode, @Nullable ExtendedConstructor constructor) {
        super(null, rootNode);
        this.sparrowYaml = sparrowYaml;
        attachNodeShallow(this);
        if (constructor != null) {
            buildChildren(constructor);
        }
    }

    public SparrowYaml sparrowYaml() {
        return sparrowYaml;
    }

    public void save(Path path) throws IOException {
        Files.writeString(path, sparrowYaml.dump(internalValueNode()));
    }

    /**
     * Moves the node at one route to another, creating the containers on the way; null when the
     * source is missing or the target is taken.
     */
    public @Nullable YamlNode<?> move(Route from, Route to) {
        return NodeMutation.move(this, from, to);
    }

    /**
     * Registers the node and all its descendants.
     */
    public void attachNode(AbstractYamlNode<?> node) {
        attachNodeShallow(node);
        for (YamlNode<?> child : children(node)) {
            attachNode((AbstractYamlNode<?>) child);
        }
    }

    public void attachNodeShallow(AbstractYamlNode<?> node) {
        List<AbstractYamlNode<?>> list = references.computeIfAbsent(node.internalValueNode(), key -> new ArrayList<>());
        if (list.stream().noneMatch(existing -> existing == node)) {
            list.add(node);
        }
    }

    /**
     * Unregisters the node and all its descendants.
     */
    public void detachNode(AbstractYamlNode<?> node) {
        detachShallow(node, node.internalValueNode());
        for (YamlNode<?> child : children(node)) {
            detachNode((AbstractYamlNode<?>) child);
        }
    }

    private void detachShallow(AbstractYamlNode<?> node, Node valueNode) {
        List<AbstractYamlNode<?>> list = references.get(valueNode);
        if (list != null) {
            list.removeIf(existing -> existing == node);
            if (list.isEmpty()) {
                references.remove(valueNode);
            }
        }
    }

    private static List<? extends YamlNode<?>> children(AbstractYamlNode<?> node) {
        if (node instanceof SectionNode section) {
            return new ArrayList<>(section.mutableValue().values());
        }
        return node instanceof SequenceNode sequence ? new ArrayList<>(sequence.mutableValue()) : List.of();
    }

    /**
     * A new list of every wrapper of the node's value node, the node itself included.
     */
    public List<AbstractYamlNode<?>> nodeReferences(AbstractYamlNode<?> node) {
        List<AbstractYamlNode<?>> list = new ArrayList<>(references.getOrDefault(node.internalValueNode(), List.of()));
        if (list.stream().noneMatch(existing -> existing == node)) {
            list.add(node);
        }
        return list;
    }

    /**
     * Moves the node from the entry of its old value node to that of its current one.
     */
    public void rebindNode(AbstractYamlNode<?> node, Node oldValueNode) {
        detachShallow(node, oldValueNode);
        attachNodeShallow(node);
    }

    @Override
    public YamlDocument root() {
        return this;
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
