/*
 * Applies structural edits to a YAML node tree: it replaces, removes, reorders and moves children
 * of sections and sequences, swaps scalar values and replaces a document's root. It keeps each
 * wrapper's children in step with the SnakeYAML node it wraps. New content is first built in a
 * scratch document by prepareNode and then hung under the real parent. prepareNode turns maps into
 * sections, lists into sequences, YAML nodes into deep copies, and other values into represented
 * scalars. Each mutation reads the parent's reference list before changing anything and ends with
 * syncAliases, which rebuilds the other wrappers of that container from the new children.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.engine.ExtendedConstructor;
import org.snakeyaml.engine.v2.comments.CommentLine;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.NodeTuple;
import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.route.element.IndexElement;
import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class NodeMutation {

    /**
     * No instances are made; every member is static.
     */
    private NodeMutation() {
    }

    /**
     * 替换当前 {@link SectionNode} 下指定 Key 对应的节点
     *
     * @param sectionNode 父节点
     * @param key         指定 Key
     * @param input       传入的要添加/修改的节点的内容
     * @return 替换后的节点
     */
    static YamlNode<?> replace(SectionNode sectionNode, Object key, @Nullable Object input, @Nullable YamlNode<?> metadataSource) {
        // Keys go through the section's adaptKey before any lookup, so get, put and the stored map
        // keys all use the same form.
        Object adaptedKey = sectionNode.adaptKey(key);
        YamlNode<?> oldNode = sectionNode.mutableValue().get(adaptedKey);
        // A freshly represented key node is built for every call, but it stays on the new node
        // only when there was no old entry to take a key node from.
        Node keyNode = sectionNode.root().sparrowYaml().standardRepresenter().represent(adaptedKey);
        AbstractYamlNode<?> newNode = prepareNode(sectionNode.root(), keyNode, adaptedKey, input);
        // With a YamlNode input, only the old node's key comments are carried over. Otherwise
        // comments and flow style come from metadataSource, or from the old node when no
        // metadataSource is given.
        applyReplacementMetadata(oldNode, metadataSource, input, newNode);
        // Reusing the old key node object keeps the key written as it already was, instead of as a
        // newly represented key.
        Node preservedKeyNode = oldNode == null ? null : oldNode.internalKeyNode();
        if (preservedKeyNode != null) {
            newNode.internalKeyNode(preservedKeyNode);
        }
        // The references must be read before the map changes, because syncAliases afterwards
        // rebuilds every other wrapper in this list from the updated children.
        List<AbstractYamlNode<?>> nodeReferences = sectionNode.root().nodeReferences(sectionNode);

        // 如果原有 YamlNode，则从其父 ParentNode 中移除
        if (oldNode != null) {
            oldNode.parentNode(null);
        }
        // 赋值给当前 SectionNode
        newNode.parent = sectionNode;
        newNode.key = adaptedKey;
        // LinkedHashMap.put keeps an existing key in its old position and appends a new key at the
        // end. So replacing b in {a, b, c} keeps the order a, b, c, while adding d gives a, b, c,
        // d.
        sectionNode.mutableValue().put(adaptedKey, newNode);
        // Mirrors the entry into the wrapped mapping's tuples so the SnakeYAML node matches the
        // wrapper map.
        sectionNode.syncNodeTuple(adaptedKey, newNode, true);
        sectionNode.root().attachNode(newNode);
        // 同步
        syncAliases(sectionNode, nodeReferences);
        return newNode;
    }

    /**
     * 替换当前 {@link SequenceNode} 下指定 Index 对应的节点
     *
     * @param sequenceNode 父节点
     * @param index        指定 Index
     * @param input        传入的要添加/修改的节点的内容
     * @return 替换后的节点
     */
    static YamlNode<?> replace(SequenceNode sequenceNode, int index, @Nullable Object input, @Nullable YamlNode<?> metadataSource) {
        // Only negative indexes are rejected. An index past the end is accepted and the gap is
        // padded below.
        if (index < 0) {
            throw new IndexOutOfBoundsException("Sequence index must be non-negative: " + index);
        }
        // An index at or beyond the current size has no old node, so the call becomes an append.
        YamlNode<?> oldNode = index < sequenceNode.size() ? sequenceNode.mutableValue().get(index) : null;
        // Sequence items carry no key node, and the index itself serves as the key.
        AbstractYamlNode<?> newNode = prepareNode(sequenceNode.root(), null, index, input);
        applyReplacementMetadata(oldNode, metadataSource, input, newNode);
        List<AbstractYamlNode<?>> nodeReferences = sequenceNode.root().nodeReferences(sequenceNode);

        // 如果原有 YamlNode，则从其父 ParentNode 中移除
        if (oldNode != null) {
            oldNode.parentNode(null);
        }
        org.snakeyaml.engine.v2.nodes.SequenceNode internalSeq = sequenceNode.internalSequenceNode();
        // getValue returns the wrapped sequence's own child list, so adds and sets on it change
        // the SnakeYAML node directly and must match the wrapper list index for index.
        List<Node> original = internalSeq.getValue();
        // 用空节点补齐到指定 Index
        while (sequenceNode.mutableValue().size() < index) {
            int placeholderIndex = sequenceNode.mutableValue().size();
            ScalarNode placeholder = ScalarNode.emptyNode(sequenceNode.root().sparrowYaml());
            placeholder.parent = sequenceNode;
            placeholder.key = placeholderIndex;
            sequenceNode.mutableValue().add(placeholder);
            original.add(placeholder.internalValueNode());
            sequenceNode.root().attachNode(placeholder);
        }
        // 赋值给当前 SequenceNode
        newNode.parent = sequenceNode;
        newNode.key = index;
        newNode.keyNode = null;
        // After padding, the size is at least index. Equal means the slot is new and is appended;
        // otherwise the existing item at index is overwritten in both lists.
        if (index == sequenceNode.mutableValue().size()) {
            sequenceNode.mutableValue().add(newNode);
            original.add(newNode.internalValueNode());
        } else {
            sequenceNode.mutableValue().set(index, newNode);
            original.set(index, newNode.internalValueNode());
        }
        sequenceNode.root().attachNode(newNode);
        // 同步
        syncAliases(sequenceNode, nodeReferences);
        return newNode;
    }

    static void replaceSectionContents(SectionNode sectionNode, @NotNull Map<?, ?> input) {
        // The cast holds because a Map input always takes the Map branch of buildNode. That branch
        // also adapts every child key, so the keys copied below are already in adapted form.
        SectionNode preparedSection = (SectionNode) prepareNode(sectionNode.root(), sectionNode.internalKeyNode(), sectionNode.key(), input);
        // A copy decouples the loop below from the scratch section's own map.
        Map<Object, YamlNode<?>> preparedValue = new LinkedHashMap<>(preparedSection.mutableValue());
        List<AbstractYamlNode<?>> nodeReferences = sectionNode.root().nodeReferences(sectionNode);

        // The current children are detached before the map is cleared, so none of them stays
        // linked to this section.
        for (YamlNode<?> child : sectionNode.mutableValue().values()) {
            child.parentNode(null);
        }
        sectionNode.mutableValue().clear();
        for (Map.Entry<Object, YamlNode<?>> entry : preparedValue.entrySet()) {
            AbstractYamlNode<?> child = asAbstract(entry.getValue());
            child.parent = sectionNode;
            sectionNode.mutableValue().put(entry.getKey(), child);
        }
        // The tuples are rebuilt once from the final map, after all children are in place.
        sectionNode.rebuildTupleState();
        for (YamlNode<?> child : sectionNode.mutableValue().values()) {
            sectionNode.root().attachNode(asAbstract(child));
        }
        syncAliases(sectionNode, nodeReferences);
    }

    static void replaceSequenceContents(SequenceNode sequenceNode, @NotNull List<?> input) {
        // The cast holds because a List input always takes the List branch of buildNode.
        SequenceNode preparedSequence = (SequenceNode) prepareNode(sequenceNode.root(), sequenceNode.internalKeyNode(), sequenceNode.key(), input);
        List<YamlNode<?>> preparedValue = new ArrayList<>(preparedSequence.mutableValue());
        List<AbstractYamlNode<?>> nodeReferences = sequenceNode.root().nodeReferences(sequenceNode);

        for (YamlNode<?> child : sequenceNode.mutableValue()) {
            child.parentNode(null);
        }
        sequenceNode.mutableValue().clear();
        // Both the wrapper list and the wrapped node list are cleared. They are then refilled
        // together, so child i has key i and its value node sits at position i.
        sequenceNode.internalSequenceNode().getValue().clear();
        for (int i = 0; i < preparedValue.size(); i++) {
            AbstractYamlNode<?> child = asAbstract(preparedValue.get(i));
            child.parent = sequenceNode;
            child.key = i;
            child.keyNode = null;
            sequenceNode.mutableValue().add(child);
            sequenceNode.internalSequenceNode().getValue().add(child.internalValueNode());
            sequenceNode.root().attachNode(child);
        }
        syncAliases(sequenceNode, nodeReferences);
    }

    /**
     * 移除当前 {@link SectionNode} 中指定 Key 对应的节点
     *
     * @param sectionNode 父节点
     * @param key         指定 Key
     * @return 被移除的节点
     */
    @Nullable
    static YamlNode<?> remove(SectionNode sectionNode, Object key) {
        // A missing key returns null with no change and no alias sync. Otherwise the work is
        // passed to the bulk removal, and the removed node is returned.
        Object adaptedKey = sectionNode.adaptKey(key);
        YamlNode<?> node = sectionNode.mutableValue().get(adaptedKey);
        if (node == null) {
            return null;
        }
        remove(sectionNode, Set.of(adaptedKey));
        return node;
    }

    static void remove(SectionNode sectionNode, @NotNull Collection<?> keys) {
        // The set drops duplicate keys. retainAll then removes keys the section lacks, so an empty
        // set means nothing to remove and the method returns before any alias sync.
        Set<Object> adaptedKeys = new HashSet<>();
        for (Object key : keys) {
            adaptedKeys.add(sectionNode.adaptKey(key));
        }
        adaptedKeys.retainAll(sectionNode.mutableValue().keySet());
        if (adaptedKeys.isEmpty()) {
            return;
        }
        List<AbstractYamlNode<?>> nodeReferences = sectionNode.root().nodeReferences(sectionNode);
        // Removing through the iterator keeps the order of the remaining entries.
        Iterator<Map.Entry<Object, YamlNode<?>>> iterator = sectionNode.mutableValue().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, YamlNode<?>> entry = iterator.next();
            if (adaptedKeys.contains(entry.getKey())) {
                iterator.remove();
                entry.getValue().parentNode(null);
            }
        }
        sectionNode.rebuildTupleState();
        syncAliases(sectionNode, nodeReferences);
    }

    /**
     * 移除当前 {@link SequenceNode} 中指定 Index 对应的节点
     *
     * @param sequenceNode 父节点
     * @param index        指定 Index
     * @return 被移除的节点
     */
    @Nullable
    static YamlNode<?> remove(SequenceNode sequenceNode, int index) {
        // An out-of-range index returns null instead of throwing, unlike the negative-index check
        // in replace.
        if (index < 0 || index >= sequenceNode.size()) {
            return null;
        }
        List<AbstractYamlNode<?>> nodeReferences = sequenceNode.root().nodeReferences(sequenceNode);
        YamlNode<?> node = sequenceNode.mutableValue().remove(index);
        // The wrapped list loses the same position so both lists stay aligned.
        sequenceNode.internalSequenceNode().getValue().remove(index);
        node.parentNode(null);
        // Later items move down one place and get their keys renumbered. Removing index 1 from [a,
        // b, c, d] gives c key 1 and d key 2.
        for (int i = index; i < sequenceNode.mutableValue().size(); i++) {
            asAbstract(sequenceNode.mutableValue().get(i)).key = i;
        }
        syncAliases(sequenceNode, nodeReferences);
        return node;
    }

    /**
     * Listed keys that exist come first, in the given order. Unknown keys are skipped, and
     * unlisted keys follow in their current order. For keys a, b, c and the order [c, x, a], the
     * result is c, a, b.
     */
    static void reorder(SectionNode sectionNode, @NotNull List<Object> orderedKeys) {
        Map<Object, YamlNode<?>> orderedValues = new LinkedHashMap<>();
        for (Object key : orderedKeys) {
            Object adaptedKey = sectionNode.adaptKey(key);
            YamlNode<?> value = sectionNode.mutableValue().get(adaptedKey);
            if (value != null) {
                orderedValues.put(adaptedKey, value);
            }
        }
        for (Map.Entry<Object, YamlNode<?>> entry : sectionNode.mutableValue().entrySet()) {
            orderedValues.putIfAbsent(entry.getKey(), entry.getValue());
        }
        // When the order is unchanged, the method returns before clearing the map or syncing
        // aliases.
        if (hasSameKeyOrder(sectionNode.mutableValue(), orderedValues)) {
            return;
        }
        List<AbstractYamlNode<?>> nodeReferences = sectionNode.root().nodeReferences(sectionNode);
        sectionNode.mutableValue().clear();
        sectionNode.mutableValue().putAll(orderedValues);
        sectionNode.rebuildTupleState();
        syncAliases(sectionNode, nodeReferences);
    }

    /**
     * 直接将{@link ScalarNode} 替换为一个新值，内部将会调用 {@link StandardRepresenter#represent(Object)} 对其进行处理
     *
     * @param scalarNode 目标节点
     * @param input      新值，不能是 Map 或 List 类型
     */
    static void replaceScalar(ScalarNode scalarNode, @Nullable Object input) {
        if (input instanceof Map<?, ?> || input instanceof List<?>) {
            throw new IllegalArgumentException("不能给 ScalarNode 设置 Map 或 List 的值!");
        }
        // The new value node takes the comments held by the old wrapper, so replacing the value
        // keeps the comments around it.
        org.snakeyaml.engine.v2.nodes.ScalarNode newNode = (org.snakeyaml.engine.v2.nodes.ScalarNode) scalarNode.root().sparrowYaml().standardRepresenter().represent(input);
        newNode.setBlockComments(copyComments(scalarNode.beforeValueComments));
        newNode.setInLineComments(copyComments(scalarNode.inlineValueComments));
        newNode.setEndComments(copyComments(scalarNode.afterValueComments));
        YamlDocument root = scalarNode.root();
        // Every ScalarNode in the reference list gets the same new value node object. This keeps
        // scalars that shared a node still sharing one after the change.
        List<AbstractYamlNode<?>> aliases = root.nodeReferences(scalarNode);
        for (int i = 0; i < aliases.size(); i++) {
            AbstractYamlNode<?> node = aliases.get(i);
            if (node instanceof ScalarNode aliasScalar) {
                // The previous value node is kept so rebindNode can be told which node the wrapper
                // moved away from.
                Node oldValue = aliasScalar.valueNode;
                aliasScalar.value = input;
                aliasScalar.valueNode = newNode;
                aliasScalar.initComments(aliasScalar.keyNode, newNode);
                root.rebindNode(aliasScalar, oldValue);
            }
        }
        // The parents sync their containers only after every reference holds the new node.
        for (int i = 0; i < aliases.size(); i++) {
            AbstractYamlNode<?> node = aliases.get(i);
            if (node instanceof ScalarNode aliasScalar) {
                if (aliasScalar.parent instanceof SectionNode parentSection) {
                    parentSection.syncValueNode(aliasScalar);
                } else if (aliasScalar.parent instanceof SequenceNode parentSequence) {
                    parentSequence.syncValueNode(aliasScalar);
                }
            }
        }
    }

    /**
     * 将 Serializer 序列化得到的 Object 填入至一个 YamlNode 中
     * <p>
     * 若原始对象为 ScalarNode 且新值不是 Map 或 List，那么将会被直接填入。
     *
     * @param yamlNode 目标节点
     * @param input    输入的值
     */
    static void replaceSerialized(YamlNode<?> yamlNode, @Nullable Object input) {
        // A scalar target with a non-container value is updated in place. A document target
        // accepts only a Map. Any other target is replaced through its parent, passing the old
        // node as metadataSource so its comments and flow style carry over.
        if (yamlNode instanceof ScalarNode scalarNode && !(input instanceof Map<?, ?> || input instanceof List<?>)) {
            // 若原有节点为 ScalarNode，并且新值不为 Map 或 List，则直接设置对应值
            replaceScalar(scalarNode, input);
        } else if (yamlNode instanceof YamlDocument document) {
            if (input instanceof Map<?, ?> map) {
                replaceRootValue(document, map);
            } else {
                String actualType = input == null ? "null" : input.getClass().getName();
                throw new IllegalArgumentException("YamlDocument 根节点只支持 Map 序列化结果, 实际类型: " + actualType);
            }
        } else {
            ParentNode<?> parentNode = yamlNode.parentNode();
            if (parentNode instanceof SectionNode sectionNode) {
                replace(sectionNode, yamlNode.key(), input, yamlNode);
            } else if (parentNode instanceof SequenceNode sequenceNode) {
                // The cast relies on sequence children having Integer index keys.
                replace(sequenceNode, (int) yamlNode.key(), input, yamlNode);
            } else {
                throw new IllegalStateException("当前 Node 尚未挂载到可替换它的 ParentNode 上!");
            }
        }
    }

    /**
     * The document is treated as a section, so its root mapping content is replaced in place.
     */
    public static void replaceRootValue(@NotNull YamlDocument document, @NotNull Map<?, ?> input) {
        replaceSectionContents(document, input);
    }

    /**
     * 将指定 YamlDocument 的根节点内容替换为目标文档的根节点内容
     *
     * @param document    需要替换的文档
     * @param replacement 用于替换的文档
     */
    public static void adoptRoot(@NotNull YamlDocument document, @NotNull YamlDocument replacement) {
        // The replacement's children are copied out first because they are detached from the
        // replacement below.
        Map<Object, YamlNode<?>> newChildren = new LinkedHashMap<>(replacement.mutableValue());
        for (YamlNode<?> child : document.mutableValue().values()) {
            child.parentNode(null);
        }
        // Detaching from the replacement means each child has only the target document as its
        // parent once it is re-added.
        for (YamlNode<?> child : newChildren.values()) {
            child.parentNode(null);
        }

        // The document takes the replacement's mapping node object by reference, so the wrapper
        // children added below belong to that same underlying node.
        document.valueNode = replacement.valueNode;
        document.mutableValue().clear();
        for (Map.Entry<Object, YamlNode<?>> entry : newChildren.entrySet()) {
            AbstractYamlNode<?> child = asAbstract(entry.getValue());
            child.parent = document;
            document.mutableValue().put(entry.getKey(), child);
        }
        document.copyTupleStateFrom(replacement);
        // The comments are read again from the adopted root node, with no key node since the root
        // has none.
        document.initComments(null, document.valueNode);
        for (YamlNode<?> child : document.mutableValue().values()) {
            document.attachNode(asAbstract(child));
        }
    }

    /**
     * 移动节点
     *
     * @param document 当前 YamlDocument
     * @param from 被移动的 Route
     * @param to   移动到的 Route
     */
    @Nullable
    public static YamlNode<?> move(@NotNull YamlDocument document, @NotNull Route from, @NotNull Route to) {
        // 无法设置根节点
        if (from.length() == 0 || to.length() == 0) {
            throw new IllegalArgumentException("根节点不能作为 move 的源或目标");
        }
        // 相同 Route
        if (from.equals(to)) {
            // The node at that route is returned unchanged, or null when there is none.
            return document.getNodeOrNull(from);
        }
        // to names where the node stands after the move; target is the same place before the source
        // is taken out.
        Route target = routeBeforeTake(from, to);
        // 不能移动到自己的后代路径
        if (from.isParentRouteOf(target)) {
            // The check uses the adjusted target, so a route that only looks like a descendant
            // because of sibling index shifts is judged by where it points before the take.
            throw new IllegalArgumentException("节点不能移动到自己的后代路径: " + Route.pathName(to));
        }

        // 获取原有节点
        YamlNode<?> oldNode = document.getNodeOrNull(from);
        // 源节点不存在或目标路径已存在节点
        if (oldNode == null || document.getNodeOrNull(target) != null) {
            // A missing source or an occupied target gives null with no change. The target is
            // checked at its pre-take position.
            return null;
        }
        // 不能经由 alias 移动到自己的既有节点图中
        if (targetsSourceGraph(document, oldNode, target)) {
            throw new IllegalArgumentException("节点不能通过 alias 移动到自己的节点图中: " + Route.pathName(to));
        }

        // 获取原有节点的父节点 ParentNode
        ParentNode<?> originParent = oldNode.parentNode();
        if (originParent == null) {
            throw new IllegalStateException("待移动节点没有 ParentNode: " + Route.pathName(from));
        }
        // 获取目标 RouteElement 对应的父节点 ParentNode
        ParentNode<?> targetParent = resolveParent(document, target);
        // This runs after resolveParent, because only then is the target parent known.
        // resolveParent may already have created or replaced containers along the route.
        if (containsNode(oldNode.internalValueNode(), targetParent.yamlNode().internalValueNode(), new IdentityHashMap<>())) {
            throw new IllegalArgumentException("节点不能移动到自己的节点图中: " + Route.pathName(to));
        }
        // 相同父下移动时直接重按指定路径插入
        if (originParent.yamlNode().internalValueNode() == targetParent.yamlNode().internalValueNode()) {
            targetParent = originParent;
        }
        // The key and key node are represented before the source is taken out.
        MoveTarget moveTarget = prepareMoveTarget(targetParent, to.getLastRouteElement());
        // The references are read before either parent changes. When both parents are the same,
        // one list serves both.
        List<AbstractYamlNode<?>> sourceNodeReferences = document.nodeReferences(asAbstract(originParent.yamlNode()));
        List<AbstractYamlNode<?>> targetNodeReferences = targetParent == originParent ? sourceNodeReferences : document.nodeReferences(asAbstract(targetParent.yamlNode()));
        // 从原有父节点中移除原有节点
        AbstractYamlNode<?> movedNode = asAbstract(oldNode);
        take(originParent, movedNode);
        // 将旧节点移动到目标父节点中
        insertMoved(moveTarget, movedNode);
        syncAliases(asAbstract(originParent.yamlNode()), sourceNodeReferences);
        if (targetParent != originParent) {
            syncAliases(asAbstract(targetParent.yamlNode()), targetNodeReferences);
        }
        // The result is read back at the route given by the caller, which names where the node
        // stands after the move.
        return document.getNodeOrNull(to);
    }

    /**
     * Taking item k out of a sequence moves its later items down by one, so a target route that
     * passes through item j >= k of that same sequence names item j + 1 before the take.
     */
    private static Route routeBeforeTake(Route from, Route to) {
        // Example: with from [list, 1] and to [list, 2, name], depth is 1 and step 2 is at least
        // 1. The target becomes [list, 3, name], which is the item that becomes item 2 once item 1
        // is taken out. Only routes longer than from that pass through a sibling index are
        // changed.
        int depth = from.length() - 1;
        if (to.length() > from.length() && from.parent().isParentRouteOf(to)
                && from.getLastRouteElement() instanceof IndexElement source
                && to.getRouteElement(depth) instanceof IndexElement step && step.key() >= source.key()) {
            List<RouteElement<?>> elements = new ArrayList<>(to.elements());
            elements.set(depth, new IndexElement(step.key() + 1));
            return new Route(elements);
        }
        return to;
    }

    /**
     * Walks every route element except the last, making sure each step holds the container type
     * the next element needs. For [a, 0, b], a must be a sequence and a[0] must be a section. A
     * missing node or one of the wrong type is replaced by an empty container, and a[0] is
     * returned. A one-element route returns the document itself.
     */
    private static ParentNode<?> resolveParent(YamlDocument document, Route route) {
        YamlNode<?> parentNode = document;
        int end = route.length() - 1;
        for (int i = 0; i < end; i++) {
            RouteElement<?> routeElement = route.getRouteElement(i);
            RouteElement<?> childRouteElement = route.getRouteElement(i + 1);
            // 按下一级路径元素的类型决定需要的容器
            Object defValue = childRouteElement instanceof IndexElement ? new ArrayList<>() : new LinkedHashMap<>();
            if (parentNode instanceof SequenceNode sequenceNode) {
                if (!(routeElement instanceof IndexElement indexElement)) {
                    throw new UnsupportedOperationException("SequenceNode 的路径元素必须是 IndexElement: " + routeElement);
                }
                YamlNode<?> result = sequenceNode.getNodeOrNull(Route.from(indexElement));
                // 若类型不同, 则覆盖现有值
                if (!matchesContainer(result, childRouteElement)) {
                    // Passing the old node as metadataSource keeps its comments when it is
                    // overwritten by a container.
                    result = replace(sequenceNode, indexElement.key(), defValue, result);
                }
                parentNode = result;
            } else if (parentNode instanceof SectionNode sectionNode) {
                YamlNode<?> result = sectionNode.getNodeOrNull(Route.from(routeElement));
                if (!matchesContainer(result, childRouteElement)) {
                    result = replace(sectionNode, routeElement.key(), defValue, result);
                }
                parentNode = result;
            } else {
                throw new UnsupportedOperationException("路径中的节点不支持子节点: " + parentNode.getClass().getSimpleName());
            }
        }
        // The cast holds because each step either kept a matching container or replaced it with
        // one built from an empty list or map.
        return (ParentNode<?>) parentNode;
    }

    private static boolean matchesContainer(@Nullable YamlNode<?> node, RouteElement<?> childElement) {
        // A null node never matches, so missing steps are always created.
        return childElement instanceof IndexElement ? node instanceof SequenceNode : node instanceof SectionNode;
    }

    /**
     * Walks up from the target's parent to the nearest existing ancestor and checks only that one.
     * It asks whether the ancestor lies inside the source's underlying graph, which catches
     * targets reached through an alias of a node within the source.
     */
    private static boolean targetsSourceGraph(YamlDocument document, YamlNode<?> sourceNode, Route targetRoute) {
        Route current = targetRoute.parent();
        while (current != null) {
            YamlNode<?> target = document.getNodeOrNull(current);
            if (target != null) {
                return containsNode(sourceNode.internalValueNode(), target.internalValueNode(), new IdentityHashMap<>());
            }
            current = current.parent();
        }
        return false;
    }

    /**
     * Comparisons are by identity. The visited map stops the walk on recursive node graphs, since
     * a node seen before returns false. Mapping keys are not searched, only values.
     */
    private static boolean containsNode(Node source, Node target, IdentityHashMap<Node, Boolean> visited) {
        if (source == target) {
            return true;
        }
        // put returns non-null only when the node was already recorded, so each node is expanded
        // at most once.
        if (visited.put(source, Boolean.TRUE) != null) {
            return false;
        }
        if (source instanceof MappingNode mappingNode) {
            for (NodeTuple tuple : mappingNode.getValue()) {
                if (containsNode(tuple.getValueNode(), target, visited)) {
                    return true;
                }
            }
        } else if (source instanceof org.snakeyaml.engine.v2.nodes.SequenceNode sequenceNode) {
            for (Node child : sequenceNode.getValue()) {
                if (containsNode(child, target, visited)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike remove, this only clears the parent field and does not call parentNode(null).
     */
    private static void take(ParentNode<?> parentNode, AbstractYamlNode<?> movedNode) {
        if (parentNode instanceof SectionNode sectionNode) {
            Object key = sectionNode.adaptKey(movedNode.key());
            sectionNode.mutableValue().remove(key);
            sectionNode.rebuildTupleState();
        } else if (parentNode instanceof SequenceNode sequenceNode) {
            int index = (int) movedNode.key();
            sequenceNode.mutableValue().remove(index);
            sequenceNode.internalSequenceNode().getValue().remove(index);
            // The same renumbering as in remove: later items shift down and take their new index
            // as key.
            for (int i = index; i < sequenceNode.mutableValue().size(); i++) {
                asAbstract(sequenceNode.mutableValue().get(i)).key = i;
            }
        }
        movedNode.parent = null;
    }

    private static MoveTarget prepareMoveTarget(ParentNode<?> parentNode, RouteElement<?> routeElement) {
        if (parentNode instanceof SectionNode sectionNode) {
            // A section target accepts any route element and uses its adapted key. The index field
            // is set to -1, which the section branch of insertMoved never reads.
            Object key = sectionNode.adaptKey(routeElement.key());
            Node keyNode = sectionNode.root().sparrowYaml().standardRepresenter().represent(key);
            return new MoveTarget(parentNode, key, keyNode, -1);
        }
        // A sequence target needs an IndexElement; any other pairing of parent and element throws.
        if (parentNode instanceof SequenceNode && routeElement instanceof IndexElement indexElement) {
            int index = indexElement.key();
            if (index < 0) {
                throw new IndexOutOfBoundsException("Sequence index must be non-negative: " + index);
            }
            return new MoveTarget(parentNode, null, null, index);
        }
        throw new UnsupportedOperationException("目标 ParentNode 与 RouteElement 类型不匹配");
    }

    private static void insertMoved(MoveTarget target, AbstractYamlNode<?> movedNode) {
        if (target.parent() instanceof SectionNode sectionNode) {
            movedNode.key = target.key();
            movedNode.parent = sectionNode;
            // The moved node drops its old key node for the one represented from the target key.
            movedNode.internalKeyNode(target.keyNode());
            sectionNode.mutableValue().put(target.key(), movedNode);
            sectionNode.syncNodeTuple(target.key(), movedNode, true);
        } else if (target.parent() instanceof SequenceNode sequenceNode) {
            // The sequence is padded with empty scalars up to the index, then the node is appended
            // at the end of both lists.
            while (sequenceNode.mutableValue().size() < target.index()) {
                int placeholderIndex = sequenceNode.mutableValue().size();
                ScalarNode placeholder = ScalarNode.emptyNode(sequenceNode.root().sparrowYaml());
                placeholder.parent = sequenceNode;
                placeholder.key = placeholderIndex;
                sequenceNode.mutableValue().add(placeholder);
                sequenceNode.internalSequenceNode().getValue().add(placeholder.internalValueNode());
                sequenceNode.root().attachNode(placeholder);
            }
            movedNode.key = target.index();
            movedNode.parent = sequenceNode;
            movedNode.keyNode = null;
            sequenceNode.mutableValue().add(movedNode);
            sequenceNode.internalSequenceNode().getValue().add(movedNode.internalValueNode());
        }
    }

    private static AbstractYamlNode<?> prepareNode(YamlDocument root, @Nullable Node keyNode, @Nullable Object key, @Nullable Object value) {
        // The node is built under a fresh document from createDocument, so building never touches
        // the live tree. It is then detached so the callers can attach it themselves.
        YamlDocument preparedRoot = root.sparrowYaml().createDocument();
        // A single identity map is shared through the whole build, so repeated SnakeYAML nodes in
        // the input clone to one shared copy.
        AbstractYamlNode<?> preparedNode = buildNode(preparedRoot, keyNode, key, value, new IdentityHashMap<>());
        preparedNode.parentNode(null);
        return preparedNode;
    }

    private static AbstractYamlNode<?> buildNode(ParentNode<?> parent, @Nullable Node keyNode, @Nullable Object key, @Nullable Object input, IdentityHashMap<Node, Node> clonedNodes) {
        // The source's value node is deep-cloned, so the inserted node shares no SnakeYAML node
        // with the input. Only the source's key comments are copied here.
        if (input instanceof YamlNode<?> sourceNode) {
            Node clonedValueNode = cloneNode(sourceNode.internalValueNode(), clonedNodes);
            AbstractYamlNode<?> insertedNode = wrapNode(parent, keyNode, clonedValueNode, key);
            copyKeyComments(sourceNode, insertedNode);
            return insertedNode;
        } else if (input instanceof Map<?, ?> map) {
            // An empty mapping is represented first, and the children are then appended one by one
            // through appendPreparedChild.
            MappingNode valueNode = (MappingNode) parent.yamlNode().root().sparrowYaml().standardRepresenter().represent(new LinkedHashMap<>());
            SectionNode newSection = new SectionNode(keyNode, valueNode);
            newSection.key = key;
            newSection.parentNode(parent);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Each child key is adapted before its key node is represented, so the stored key
                // and the written key agree.
                Object childKey = newSection.adaptKey(entry.getKey());
                Node valKeyNode = newSection.root().sparrowYaml().standardRepresenter().represent(childKey);
                AbstractYamlNode<?> childNode = buildNode(newSection, valKeyNode, childKey, entry.getValue(), clonedNodes);
                newSection.appendPreparedChild(childKey, childNode);
            }
            return newSection;
        } else if (input instanceof List<?> list) {
            org.snakeyaml.engine.v2.nodes.SequenceNode valueNode
                    = (org.snakeyaml.engine.v2.nodes.SequenceNode) parent.yamlNode().root().sparrowYaml().standardRepresenter().represent(new ArrayList<>());
            SequenceNode newSequence = new SequenceNode(keyNode, valueNode);
            newSequence.key = key;
            newSequence.parentNode(parent);
            for (int i = 0; i < list.size(); i++) {
                // List items get no key node and take their list position as key.
                AbstractYamlNode<?> childNode = buildNode(newSequence, null, i, list.get(i), clonedNodes);
                newSequence.appendPreparedChild(childNode);
            }
            return newSequence;
        } else {
            Node represented = parent.yamlNode().root().sparrowYaml().standardRepresenter().represent(input);
            // A value represented as a scalar is wrapped with the original input as its value.
            // When the representer yields a mapping or a sequence instead, the node is constructed
            // back and wrapped by type.
            if (represented instanceof org.snakeyaml.engine.v2.nodes.ScalarNode) {
                return new ScalarNode(parent, keyNode, represented, key, input);
            }
            return wrapNode(parent, keyNode, represented, key);
        }
    }

    private static AbstractYamlNode<?> wrapNode(ParentNode<?> parent, @Nullable Node keyNode, Node valueNode, @Nullable Object key) {
        // A fresh constructor builds the values for this one node tree so wrapConstructed can read
        // them. Its clear call runs even if construction throws.
        ExtendedConstructor constructor = new ExtendedConstructor(parent.yamlNode().root().sparrowYaml().loadSettings());
        try {
            constructor.constructSingleDocument(Optional.of(valueNode));
            return wrapConstructed(parent, keyNode, valueNode, key, constructor);
        } finally {
            constructor.clear();
        }
    }

    /**
     * The wrapper for a constructed value: Map gives a section, List a sequence, anything else a
     * scalar.
     */
    static AbstractYamlNode<?> wrapConstructed(ParentNode<?> parent, @Nullable Node keyNode, Node valueNode, @Nullable Object key, ExtendedConstructor constructor) {
        // The cast to MappingNode or SequenceNode assumes that a constructed Map or List came from
        // a node of that kind.
        Object value = constructor.getConstructed(valueNode);
        if (value instanceof Map<?, ?>) {
            return new SectionNode(parent, keyNode, (MappingNode) valueNode, key, constructor);
        }
        if (value instanceof List<?>) {
            return new SequenceNode(parent, keyNode, (org.snakeyaml.engine.v2.nodes.SequenceNode) valueNode, key, constructor);
        }
        return new ScalarNode(parent, keyNode, valueNode, key, value);
    }

    private static Node cloneNode(Node source, IdentityHashMap<Node, Node> clonedNodes) {
        // A node already cloned returns its clone, so shared or recursive references keep pointing
        // to a single copy.
        Node existing = clonedNodes.get(source);
        if (existing != null) {
            return existing;
        }
        Node cloned;
        if (source instanceof org.snakeyaml.engine.v2.nodes.ScalarNode scalarNode) {
            // The clone keeps the source's tag, text, scalar style and marks.
            cloned = new org.snakeyaml.engine.v2.nodes.ScalarNode(
                    scalarNode.getTag(),
                    true,
                    scalarNode.getValue(),
                    scalarNode.getScalarStyle(),
                    scalarNode.getStartMark(),
                    scalarNode.getEndMark());
            clonedNodes.put(source, cloned);
        } else if (source instanceof MappingNode mappingNode) {
            List<NodeTuple> tuples = new ArrayList<>(mappingNode.getValue().size());
            MappingNode clonedMapping = new MappingNode(
                    mappingNode.getTag(),
                    true,
                    tuples,
                    mappingNode.getFlowStyle(),
                    mappingNode.getStartMark(),
                    mappingNode.getEndMark());
            // The clone is registered before its children are cloned, so a child that refers back
            // to this mapping resolves to the clone instead of recursing forever.
            clonedNodes.put(source, clonedMapping);
            for (NodeTuple tuple : mappingNode.getValue()) {
                tuples.add(new NodeTuple(cloneNode(tuple.getKeyNode(), clonedNodes), cloneNode(tuple.getValueNode(), clonedNodes)));
            }
            clonedMapping.setHasMergeTag(mappingNode.hasMergeTag());
            cloned = clonedMapping;
        } else if (source instanceof org.snakeyaml.engine.v2.nodes.SequenceNode sequenceNode) {
            List<Node> values = new ArrayList<>(sequenceNode.getValue().size());
            org.snakeyaml.engine.v2.nodes.SequenceNode clonedSequence
                    = new org.snakeyaml.engine.v2.nodes.SequenceNode(
                    sequenceNode.getTag(),
                    true,
                    values,
                    sequenceNode.getFlowStyle(),
                    sequenceNode.getStartMark(),
                    sequenceNode.getEndMark());
            // The same early registration as for mappings covers sequences that contain
            // themselves.
            clonedNodes.put(source, clonedSequence);
            for (Node child : sequenceNode.getValue()) {
                values.add(cloneNode(child, clonedNodes));
            }
            cloned = clonedSequence;
        } else {
            // Only scalar, mapping and sequence nodes can be cloned; any other Node subtype
            // throws.
            throw new UnsupportedOperationException("不支持复制 SnakeYAML Node: " + source.getClass().getName());
        }
        copyNodeMetadata(source, cloned);
        return cloned;
    }

    private static void copyNodeMetadata(Node source, Node target) {
        // The comment lists are copied as new lists, but the CommentLine objects in them are
        // shared.
        target.setRecursive(source.isRecursive());
        target.setBlockComments(copyComments(source.getBlockComments()));
        target.setInLineComments(copyComments(source.getInLineComments()));
        target.setEndComments(copyComments(source.getEndComments()));
    }

    /**
     * A YamlNode input already brings its own value comments from the clone, so only the old
     * node's key comments are applied. Other inputs take both comments and flow style from
     * metadataSource, falling back to the old node. With neither present, nothing is copied.
     */
    private static void applyReplacementMetadata(@Nullable YamlNode<?> oldNode, @Nullable YamlNode<?> metadataSource, @Nullable Object input, AbstractYamlNode<?> newNode) {
        // 新值为 YamlNode 时只保留原有节点的 Key 注释
        if (input instanceof YamlNode<?>) {
            if (oldNode != null) {
                copyKeyComments(oldNode, newNode);
            }
            return;
        }
        // 否则从 metadataSource 或原有节点复制注释及 flow 风格
        YamlNode<?> source = metadataSource != null ? metadataSource : oldNode;
        if (source != null) {
            source.copyCommentsTo(newNode);
            source.preserveFlowStyleTo(newNode);
        }
    }

    private static void copyKeyComments(YamlNode<?> source, YamlNode<?> target) {
        target.setBeforeKeyComments(copyComments(source.beforeKeyComments()));
        target.setInlineKeyComments(copyComments(source.inlineKeyComments()));
        target.setAfterKeyComments(copyComments(source.afterKeyComments()));
    }

    @Nullable
    private static List<CommentLine> copyComments(@Nullable List<CommentLine> source) {
        // A null list stays null. Otherwise this is a shallow copy, so later edits to either list
        // do not affect the other.
        return source == null ? null : new ArrayList<>(source);
    }

    private static boolean hasSameKeyOrder(Map<Object, YamlNode<?>> existing, Map<Object, YamlNode<?>> reordered) {
        // Keys are compared in iteration order with equals. Different sizes count as a different
        // order.
        if (existing.size() != reordered.size()) {
            return false;
        }
        Iterator<Object> existingKeys = existing.keySet().iterator();
        Iterator<Object> reorderedKeys = reordered.keySet().iterator();
        while (existingKeys.hasNext()) {
            if (!Objects.equals(existingKeys.next(), reorderedKeys.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each other wrapper of the same kind in the list, its current children are detached and
     * cleared. It is then refilled with alias wrappers of the changed node's children, in the same
     * order and with the same keys. Sections also copy the tuple state. The changed node itself is
     * skipped.
     */
    private static void syncAliases(AbstractYamlNode<?> node, List<AbstractYamlNode<?>> nodeReferences) {
        if (node instanceof SectionNode sectionNode) {
            for (int i = 0; i < nodeReferences.size(); i++) {
                AbstractYamlNode<?> aliasNode = nodeReferences.get(i);
                if (aliasNode != node && aliasNode instanceof SectionNode alias) {
                    for (YamlNode<?> value : alias.mutableValue().values()) {
                        value.parentNode(null);
                    }
                    alias.mutableValue().clear();
                    for (Map.Entry<Object, YamlNode<?>> entry : sectionNode.mutableValue().entrySet()) {
                        YamlNode<?> child = entry.getValue();
                        alias.mutableValue().put(entry.getKey(), AbstractYamlNode.aliasOf(child, alias, entry.getKey(), child.internalKeyNode()));
                    }
                    alias.copyTupleStateFrom(sectionNode);
                }
            }
        } else if (node instanceof SequenceNode sequenceNode) {
            for (int i = 0; i < nodeReferences.size(); i++) {
                AbstractYamlNode<?> aliasNode = nodeReferences.get(i);
                if (aliasNode != node && aliasNode instanceof SequenceNode alias) {
                    for (YamlNode<?> value : alias.mutableValue()) {
                        value.parentNode(null);
                    }
                    alias.mutableValue().clear();
                    for (int idx = 0; idx < sequenceNode.mutableValue().size(); idx++) {
                        YamlNode<?> child = sequenceNode.mutableValue().get(idx);
                        // Alias items take their position as key and the source child's key node.
                        alias.mutableValue().add(AbstractYamlNode.aliasOf(child, alias, idx, child.internalKeyNode()));
                    }
                }
            }
        }
    }

    /**
     * Every mutation here sets fields on AbstractYamlNode, so any other YamlNode implementation is
     * rejected.
     */
    private static AbstractYamlNode<?> asAbstract(YamlNode<?> node) {
        if (node instanceof AbstractYamlNode<?> abstractNode) {
            return abstractNode;
        }
        throw new UnsupportedOperationException("不支持节点 Implementation: " + node.getClass().getName());
    }

    /**
     * Section targets carry a key and a key node with index -1. Sequence targets carry an index
     * with a null key and key node.
     */
    private record MoveTarget(
            ParentNode<?> parent,
            @Nullable Object key,
            @Nullable Node keyNode,
            int index
    ) {
    }
}
