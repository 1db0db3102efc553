package net.lanrania.craftengine.libraries.yaml.node;

import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializer;

import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v2.comments.CommentLine;
import org.snakeyaml.engine.v2.nodes.CollectionNode;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * The state every node shares: its place in the tree, its SnakeYAML key and value nodes, its value
 * and the comments read from those nodes. Comment setters write through to the nodes, which are
 * what gets saved.
 */
public abstract class AbstractYamlNode<T> implements YamlNode<T> {
    protected ParentNode<?> parent;
    protected Object key;
    protected Node keyNode;
    protected Node valueNode;
    protected T value;
    protected List<CommentLine> beforeKeyComments, inlineKeyComments, afterKeyComments;
    protected List<CommentLine> beforeValueComments, inlineValueComments, afterValueComments;

    protected AbstractYamlNode() {
    }

    /**
     * Sets the fields and reads the comments; subclasses register the node.
     */
    protected AbstractYamlNode(ParentNode<?> parent, @Nullable Node keyNode, Node valueNode, @Nullable Object key, T value) {
        this.parent = parent;
        this.keyNode = keyNode;
        this.valueNode = valueNode;
        this.key = key;
        this.value = value;
        initComments(keyNode, valueNode);
    }

    protected void initComments(@Nullable Node keyNode, Node valueNode) {
        beforeKeyComments = keyNode == null ? null : keyNode.getBlockComments();
        inlineKeyComments = keyNode == null ? null : keyNode.getInLineComments();
        afterKeyComments = keyNode == null ? null : keyNode.getEndComments();
        beforeValueComments = valueNode.getBlockComments();
        inlineValueComments = valueNode.getInLineComments();
        afterValueComments = valueNode.getEndComments();
    }

    /**
     * Takes a new key node and carries the key comments over to it.
     */
    void internalKeyNode(@Nullable Node keyNode) {
        this.keyNode = keyNode;
        setBeforeKeyComments(beforeKeyComments);
        setInlineKeyComments(inlineKeyComments);
        setAfterKeyComments(afterKeyComments);
    }

    /**
     * A wrapper of the same kind that shares the source's value node, with its children aliased in
     * turn, registered under the new parent's document.
     */
    static AbstractYamlNode<?> aliasOf(YamlNode<?> source, ParentNode<?> newParent, Object key, @Nullable Node keyNode) {
        if (source instanceof SectionNode section) {
            SectionNode alias = new SectionNode(keyNode, section.internalMappingNode());
            alias.key = key;
            alias.parentNode(newParent);
            for (Map.Entry<Object, YamlNode<?>> entry : section.mutableValue().entrySet()) {
                alias.mutableValue().put(entry.getKey(), aliasOf(entry.getValue(), alias, entry.getKey(), entry.getValue().internalKeyNode()));
            }
            alias.copyTupleStateFrom(section);
            return alias;
        }
        if (source instanceof SequenceNode sequence) {
            SequenceNode alias = new SequenceNode(keyNode, sequence.internalSequenceNode());
            alias.key = key;
            alias.parentNode(newParent);
            for (int i = 0; i < sequence.size(); i++) {
                alias.mutableValue().add(aliasOf(sequence.mutableValue().get(i), alias, i, null));
            }
            return alias;
        }
        return new ScalarNode(newParent, keyNode, source.internalValueNode(), key, source.value());
    }

    /**
     * The value converted to the type: text for String, parsed or narrowed numbers and booleans,
     * otherwise a plain cast.
     */
    public <R> R get(Class<R> type) {
        Object converted = value;
        if (type == String.class) {
            converted = String.valueOf(value);
        } else if (type == Boolean.class && value instanceof String text) {
            converted = switch (text.toLowerCase()) {
                case "true" -> true;
                case "false" -> false;
                default -> throw new ClassCastException("Not a boolean: " + text);
            };
        } else if (Number.class.isAssignableFrom(type) && (value instanceof Number || value instanceof String)) {
            java.math.BigDecimal number = new java.math.BigDecimal(value.toString().trim());
            if (type == Integer.class) converted = number.intValue();
            else if (type == Long.class) converted = number.longValue();
            else if (type == Float.class) converted = number.floatValue();
            else if (type == Double.class) converted = number.doubleValue();
        }
        return type.cast(converted);
    }

    public <R> R get(NodeSerializer<R> serializer) {
        return serializer.deserialize(value);
    }

    /**
     * Writes the value through the serializer into this node's place.
     */
    public <R> void setSerialized(R input, NodeSerializer<R> serializer) {
        NodeMutation.replaceSerialized(this, serializer.serialize(input));
    }

    /**
     * Sections as ordered maps, sequences as lists, scalars as their value.
     */
    public Object plainValue() {
        return NodeValueProjection.represent(this);
    }

    @Override
    public T value() {
        return value;
    }

    @Override
    public Object key() {
        return key;
    }

    @Override
    public YamlDocument root() {
        AbstractYamlNode<?> node = this;
        while (!(node instanceof YamlDocument document)) {
            if (node.parent == null) {
                return null;
            }
            node = (AbstractYamlNode<?>) node.parent.yamlNode();
        }
        return document;
    }

    @Override
    public ParentNode<?> parentNode() {
        return parent;
    }

    /**
     * null detaches the node and its children from their document's registry; a parent attaches
     * them to the parent's document. The parent's own children are not touched.
     */
    @Override
    public void parentNode(@Nullable ParentNode<?> parent) {
        if (parent == null) {
            YamlDocument root = this.parent == null ? null : root();
            if (root != null) {
                root.detachNode(this);
            }
            this.parent = null;
        } else {
            this.parent = parent;
            YamlDocument root = root();
            if (root != null) {
                root.attachNode(this);
            }
        }
    }

    @Override
    public Node internalKeyNode() {
        return keyNode;
    }

    @Override
    public Node internalValueNode() {
        return valueNode;
    }

    @Override
    public List<CommentLine> beforeKeyComments() {
        return beforeKeyComments;
    }

    @Override
    public List<CommentLine> inlineKeyComments() {
        return inlineKeyComments;
    }

    @Override
    public List<CommentLine> afterKeyComments() {
        return afterKeyComments;
    }

    @Override
    public void setBeforeKeyComments(List<CommentLine> comments) {
        beforeKeyComments = comments;
        if (keyNode != null) keyNode.setBlockComments(comments);
    }

    @Override
    public void setInlineKeyComments(List<CommentLine> comments) {
        inlineKeyComments = comments;
        if (keyNode != null) keyNode.setInLineComments(comments);
    }

    @Override
    public void setAfterKeyComments(List<CommentLine> comments) {
        afterKeyComments = comments;
        if (keyNode != null) keyNode.setEndComments(comments);
    }

    void setValueComments(List<CommentLine> before, List<CommentLine> inline, List<CommentLine> after) {
        beforeValueComments = before;
        inlineValueComments = inline;
        afterValueComments = after;
        valueNode.setBlockComments(before);
        valueNode.setInLineComments(inline);
        valueNode.setEndComments(after);
    }

    @Override
    public void copyCommentsTo(YamlNode<?> target) {
        target.setBeforeKeyComments(copy(beforeKeyComments));
        target.setInlineKeyComments(copy(inlineKeyComments));
        target.setAfterKeyComments(copy(afterKeyComments));
        if (target instanceof AbstractYamlNode<?> node) {
            node.setValueComments(copy(beforeValueComments), copy(inlineValueComments), copy(afterValueComments));
        }
    }

    private static List<CommentLine> copy(@Nullable List<CommentLine> comments) {
        return comments == null ? null : new java.util.ArrayList<>(comments);
    }

    @Override
    public void preserveFlowStyleTo(YamlNode<?> target) {
        if (valueNode instanceof CollectionNode<?> source && target.internalValueNode() instanceof CollectionNode<?> copy) {
            copy.setFlowStyle(source.getFlowStyle());
        }
    }
}
