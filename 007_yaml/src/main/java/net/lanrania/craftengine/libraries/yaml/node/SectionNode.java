/*
 * Wraps a SnakeYAML mapping so that the children map and the mapping's tuple list stay two views
 * of the same entries. Wrapping constructs each key, adapts it to text, wraps the value and
 * records the child's tuple position in tupleIndex. The public mutators hand their work to
 * NodeMutation. NodeMutation calls back into the package-private sync methods, which replace a
 * tuple in place, append one or rebuild the whole list. tupleIndex must match the tuple list
 * position for position, so any change to the children needs the matching sync.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.engine.ExtendedConstructor;

import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.NodeTuple;

/**
 * A mapping: children by key, in order. The MappingNode's tuples follow the children; tupleIndex
 * tells which tuple holds which key.
 */
public class SectionNode extends AbstractYamlNode<Map<Object, YamlNode<?>>> implements ParentNode<Map<Object, YamlNode<?>>> {
    /**
     * Maps an adapted key to its position in the MappingNode's tuple list. A key absent here has
     * no tuple yet, so syncNodeTuple can only append it.
     */
    private Map<Object, Integer> tupleIndex = new HashMap<>();

    /**
     * A detached, empty, unregistered section over the mapping.
     */
    public SectionNode(@Nullable Node keyNode, MappingNode valueNode) {
        super(null, keyNode, valueNode, null, new LinkedHashMap<>());
    }

    /**
     * Wraps an existing mapping and builds its children from the constructed values.
     */
    public SectionNode(ParentNode<?> parent, @Nullable Node keyNode, MappingNode valueNode, @Nullable Object key, ExtendedConstructor constructor) {
        // The LinkedHashMap keeps children in insertion order, which is the order their tuples
        // hold when built.
        super(parent, keyNode, valueNode, key, new LinkedHashMap<>());
        // With a null parent, registration is skipped and the node stays detached. Registering
        // before buildChildren means this section is already attached when its children are
        // wrapped.
        if (parent != null) {
            root().attachNodeShallow(this);
        }
        buildChildren(constructor);
    }

    /**
     * Tuple i becomes the child under its adapted key, and tupleIndex records i. With a duplicate
     * key, the later tuple wins in both maps while the earlier tuple stays in the list: keys a, a
     * give one child at position 1.
     */
    protected void buildChildren(ExtendedConstructor constructor) {
        List<NodeTuple> tuples = internalMappingNode().getValue();
        for (int i = 0; i < tuples.size(); i++) {
            NodeTuple tuple = tuples.get(i);
            Object childKey = adaptKey(constructor.getConstructed(tuple.getKeyNode()));
            mutableValue().put(childKey, NodeMutation.wrapConstructed(this, tuple.getKeyNode(), tuple.getValueNode(), childKey, constructor));
            tupleIndex.put(childKey, i);
        }
    }

    /**
     * Keys are stored as text, so "1" and 1 name the same child.
     */
    public Object adaptKey(Object key) {
        // A null key becomes the text null. Both the children map and tupleIndex must be keyed
        // with adapted values, or lookups by 1 and "1" would miss.
        return String.valueOf(key);
    }

    MappingNode internalMappingNode() {
        return (MappingNode) valueNode;
    }

    /**
     * Returns the live map, not a copy. Writing to it directly bypasses the tuple sync and leaves
     * tupleIndex and the mapping out of step.
     */
    public Map<Object, YamlNode<?>> mutableValue() {
        return value;
    }

    /**
     * Sets the child under the key, replacing any child there, and returns the new child.
     */
    public YamlNode<?> set(Object key, @Nullable Object input) {
        return NodeMutation.replace(this, key, input, null);
    }

    public @Nullable YamlNode<?> remove(Object key) {
        return NodeMutation.remove(this, key);
    }

    public void remove(Collection<?> keys) {
        NodeMutation.remove(this, keys);
    }

    public void reorder(List<Object> orderedKeys) {
        NodeMutation.reorder(this, orderedKeys);
    }

    /**
     * Replaces every child with the entries of the map, keeping this section.
     */
    public void replaceContents(Map<?, ?> input) {
        NodeMutation.replaceSectionContents(this, input);
    }

    @Override
    public void setValue(Map<Object, YamlNode<?>> value) {
        // The map's YamlNode values are treated like any other input map, so this section stays
        // and only its children change.
        replaceContents(value);
    }

    /**
     * An existing key keeps its tuple position and only the tuple object is replaced. A new key is
     * appended only when append is true, taking the size before the add, e.g. 3 in a three-tuple
     * mapping. With append false, a new key leaves the tuples untouched.
     */
    void syncNodeTuple(Object key, AbstractYamlNode<?> node, boolean append) {
        List<NodeTuple> tuples = internalMappingNode().getValue();
        NodeTuple tuple = new NodeTuple(node.internalKeyNode(), node.internalValueNode());
        Integer index = tupleIndex.get(key);
        if (index != null) {
            tuples.set(index, tuple);
        } else if (append) {
            tupleIndex.put(key, tuples.size());
            tuples.add(tuple);
        }
    }

    /**
     * Builds a fresh tuple list in the children's map order and reindexes from 0, so tuple i
     * matches the i-th child again. syncNodeTuple alone cannot shift positions after removals or
     * reorders.
     */
    void rebuildTupleState() {
        List<NodeTuple> tuples = new ArrayList<>(value.size());
        tupleIndex = new HashMap<>();
        for (Map.Entry<Object, YamlNode<?>> entry : value.entrySet()) {
            tupleIndex.put(entry.getKey(), tuples.size());
            tuples.add(new NodeTuple(entry.getValue().internalKeyNode(), entry.getValue().internalValueNode()));
        }
        internalMappingNode().setValue(tuples);
    }

    /**
     * Only the value node is swapped; the existing key node, with whatever is attached to it, is
     * kept. A child whose key has no tuple is ignored.
     */
    void syncValueNode(ScalarNode child) {
        Integer index = tupleIndex.get(child.key);
        if (index != null) {
            List<NodeTuple> tuples = internalMappingNode().getValue();
            tuples.set(index, new NodeTuple(tuples.get(index).getKeyNode(), child.valueNode));
        }
    }

    /**
     * Copies only the key-to-position map. It is correct only if this section's tuple list is laid
     * out like the other's.
     */
    protected void copyTupleStateFrom(SectionNode other) {
        tupleIndex = new HashMap<>(other.tupleIndex);
    }

    /**
     * Putting an existing key keeps its map position, and its tuple is replaced in place, so both
     * views keep the same order. A new key goes to the end of both.
     */
    void appendPreparedChild(Object key, AbstractYamlNode<?> child) {
        value.put(key, child);
        syncNodeTuple(key, child, true);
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
        return YamlNodeType.SECTION;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isSequence() {
        return false;
    }

    @Override
    public boolean isScalar() {
        return false;
    }
}
