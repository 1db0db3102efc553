/*
 * Wraps a SnakeYAML sequence so that the children list and the node's item list hold matching
 * entries at the same indices. Each parsed item is wrapped with its index as key and no key node.
 * The mutators delegate to NodeMutation, which relies on syncValueNode and appendPreparedChild to
 * keep the two lists aligned.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.ArrayList;
import java.util.List;

import net.lanrania.craftengine.libraries.yaml.engine.ExtendedConstructor;

import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * A sequence: children by index, kept in step with the SnakeYAML list.
 */
public class SequenceNode extends AbstractYamlNode<List<YamlNode<?>>> implements ParentNode<List<YamlNode<?>>> {

    /**
     * A detached, empty, unregistered sequence over the SnakeYAML sequence.
     */
    public SequenceNode(@Nullable Node keyNode, org.snakeyaml.engine.v2.nodes.SequenceNode valueNode) {
        super(null, keyNode, valueNode, null, new ArrayList<>());
    }

    public SequenceNode(ParentNode<?> parent, @Nullable Node keyNode, org.snakeyaml.engine.v2.nodes.SequenceNode valueNode, @Nullable Object key, ExtendedConstructor constructor) {
        super(parent, keyNode, valueNode, key, new ArrayList<>());
        if (parent != null) {
            root().attachNodeShallow(this);
        }
        // Child i gets key i, and syncValueNode later uses that key as the list position. A
        // child's key must equal its index for that to hold.
        List<Node> items = valueNode.getValue();
        for (int i = 0; i < items.size(); i++) {
            value.add(NodeMutation.wrapConstructed(this, null, items.get(i), i, constructor));
        }
    }

    public org.snakeyaml.engine.v2.nodes.SequenceNode internalSequenceNode() {
        return (org.snakeyaml.engine.v2.nodes.SequenceNode) valueNode;
    }

    /**
     * Returns the live list; changing it directly leaves the SnakeYAML items unchanged.
     */
    public List<YamlNode<?>> mutableValue() {
        return value;
    }

    /**
     * Sets the item at the index; past the end the gap is filled with empty items.
     */
    public YamlNode<?> set(int index, @Nullable Object input) {
        return NodeMutation.replace(this, index, input, null);
    }

    public @Nullable YamlNode<?> remove(int index) {
        return NodeMutation.remove(this, index);
    }

    public void replaceContents(List<?> input) {
        NodeMutation.replaceSequenceContents(this, input);
    }

    @Override
    public void setValue(List<YamlNode<?>> value) {
        // The given list's items are treated as input, so this sequence object stays and only its
        // items are replaced.
        replaceContents(value);
    }

    void syncValueNode(ScalarNode child) {
        // The cast relies on the child's key being its Integer index. An index beyond the item
        // list makes List.set throw IndexOutOfBoundsException.
        internalSequenceNode().getValue().set((int) child.key, child.valueNode);
    }

    void appendPreparedChild(AbstractYamlNode<?> child) {
        // Both lists grow by one together, so the new child has the same index in each.
        value.add(child);
        internalSequenceNode().getValue().add(child.valueNode);
    }

    @Override
    public YamlNode<?> yamlNode() {
        return this;
    }

    @Override
    public int size() {
        return value.size();
    }

    @Override
    public YamlNodeType<?> yamlNodeType() {
        return YamlNodeType.SEQUENCE;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSequence() {
        return true;
    }

    @Override
    public boolean isScalar() {
        return false;
    }
}
