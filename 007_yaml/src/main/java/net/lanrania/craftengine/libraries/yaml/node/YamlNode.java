/*
 * Common view of section, sequence and scalar nodes: the value, its key and parent, the SnakeYAML
 * key and value nodes, and the comments around the key. The implementations here report a fixed
 * kind through yamlNodeType and the is* flags.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.List;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;

import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v2.comments.CommentLine;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * A node of a YAML document: a section, a sequence or a scalar, over its SnakeYAML node.
 */
public interface YamlNode<T> {

    T value();

    void setValue(T value);

    /**
     * For children built from parsed text, a section child's key is its adapted text and a
     * sequence child's key is its Integer index.
     */
    Object key();

    YamlDocument root();

    ParentNode<?> parentNode();

    void parentNode(@Nullable ParentNode<?> parent);

    Node internalKeyNode();

    Node internalValueNode();

    List<CommentLine> beforeKeyComments();

    List<CommentLine> inlineKeyComments();

    List<CommentLine> afterKeyComments();

    void setBeforeKeyComments(List<CommentLine> comments);

    void setInlineKeyComments(List<CommentLine> comments);

    void setAfterKeyComments(List<CommentLine> comments);

    void copyCommentsTo(YamlNode<?> target);

    void preserveFlowStyleTo(YamlNode<?> target);

    YamlNodeType<?> yamlNodeType();

    boolean isRoot();

    boolean isSection();

    boolean isSequence();

    boolean isScalar();
}
