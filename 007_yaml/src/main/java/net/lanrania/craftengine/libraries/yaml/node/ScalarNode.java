/*
 * Holds a single YAML leaf value together with its snakeyaml key and value nodes. Nodes built
 * through the public constructor with a parent are registered with their root document. The static
 * factories instead build parentless nodes, with the value node produced by the SparrowYaml's
 * standard representer. Every typed getter follows one pattern: a null value short-circuits to a
 * default (or null), and otherwise conversion is delegated to the inherited get with a target
 * class or serializer. Writes are routed through NodeMutation.replaceScalar instead of assigning
 * the field.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import java.util.function.Supplier;

import net.lanrania.craftengine.libraries.yaml.SparrowYaml;
import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import org.snakeyaml.engine.v2.nodes.Node;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializer;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializers;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScalarNode extends AbstractYamlNode<Object> {

    public ScalarNode(@NotNull ParentNode<?> parent, @Nullable Node keyNode, @NotNull Node valueNode, @Nullable Object key, @Nullable Object value) {
        super(parent, keyNode, valueNode, key, value);

        // Registration with the root document happens only when a parent is supplied; without one
        // this node is not attached anywhere.
        if (parent != null) {
            root().attachNodeShallow(this);
        }
    }

    // Private constructor to create orphan scalar nodes {parent = null}
    private ScalarNode(
            @Nullable Node keyNode,
            @NotNull Node valueNode,
            @Nullable Object value
    ) {
        // Fields are assigned directly and no key object is set, so orphan nodes carry only a
        // value node and the raw value.
        this.keyNode = keyNode;
        this.valueNode = valueNode;
        this.value = value;
    }

    public static ScalarNode create(@NotNull YamlDocument root, @Nullable Object value) {
        return create(root.sparrowYaml(), value);
    }

    public static ScalarNode create(@NotNull SparrowYaml sparrowYaml, @Nullable Object value) {
        // The representer turns the Java value into a snakeyaml node, and the raw value is stored
        // beside it so getters can read it without re-parsing the node.
        Node valueNode = sparrowYaml.standardRepresenter().represent(value);
        return new ScalarNode(
                null,
                valueNode,
                value
        );
    }

    @ApiStatus.Internal
    public static ScalarNode emptyNode(@NotNull SparrowYaml sparrowYaml) {
        // Representing null gives the YAML null node, so getters on this node fall back to their
        // defaults.
        Node valueNode = sparrowYaml.standardRepresenter().represent(null);
        return new ScalarNode(
                null,
                valueNode,
                null
        );
    }

    // String
    @Nullable
    public String getString() {
        // The null check comes before get, so an absent value yields null; any non-null value is
        // converted to String by the inherited get.
        return value == null ? null : get(String.class);
    }

    @NotNull
    public String getStringOrDefault(@NotNull String defaultValue) {
        return value == null ? defaultValue : get(String.class);
    }

    @NotNull
    public String getStringOrDefault(@NotNull Supplier<String> defaultValueSupplier) {
        // The supplier runs only when the value is null, so a costly default is computed lazily.
        return value == null ? defaultValueSupplier.get() : get(String.class);
    }

    // Boolean
    public boolean getBoolean() {
        // An absent value reads as false; the numeric getters below likewise fall back to 0.
        return getBooleanOrDefault(false);
    }

    public boolean getBooleanOrDefault(boolean defaultValue) {
        return value == null ? defaultValue : get(Boolean.class);
    }

    public boolean getBooleanOrDefault(@NotNull Supplier<Boolean> defaultValueSupplier) {
        return value == null ? defaultValueSupplier.get() : get(Boolean.class);
    }

    // Int
    public int getInt() {
        return getIntOrDefault(0);
    }

    public int getIntOrDefault(int defaultValue) {
        // The converted Integer is unboxed to int on return; for example, a stored 42 returns 42,
        // while a null value returns defaultValue without calling get.
        return value == null ? defaultValue : get(Integer.class);
    }

    public int getIntOrDefault(@NotNull Supplier<Integer> defaultValueSupplier) {
        return value == null ? defaultValueSupplier.get() : get(Integer.class);
    }

    // Long
    public long getLong() {
        return getLongOrDefault(0);
    }

    public long getLongOrDefault(long defaultValue) {
        return value == null ? defaultValue : get(Long.class);
    }

    public long getLongOrDefault(@NotNull Supplier<Long> defaultValueSupplier) {
        return value == null ? defaultValueSupplier.get() : get(Long.class);
    }

    // Float
    public float getFloat() {
        return getFloatOrDefault(0);
    }

    public float getFloatOrDefault(float defaultValue) {
        return value == null ? defaultValue : get(Float.class);
    }

    public float getFloatOrDefault(@NotNull Supplier<Float> defaultValueSupplier) {
        return value == null ? defaultValueSupplier.get() : get(Float.class);
    }

    // Double
    public double getDouble() {
        return getDoubleOrDefault(0);
    }

    public double getDoubleOrDefault(double defaultValue) {
        return value == null ? defaultValue : get(Double.class);
    }

    public double getDoubleOrDefault(@NotNull Supplier<Double> defaultValueSupplier) {
        return value == null ? defaultValueSupplier.get() : get(Double.class);
    }

    // Enums
    @Nullable
    public <E extends Enum<E>> E getEnum(@NotNull Class<E> enumType) {
        return value == null ? null : get(enumSerializer(enumType));
    }

    @NotNull
    public <E extends Enum<E>> E getEnumOrDefault(@NotNull Enum<E> defaultValue, @NotNull Class<E> enumType) {
        // Class.cast narrows the Enum<E> default to E and throws ClassCastException if that
        // default is not of enumType.
        return value == null ? enumType.cast(defaultValue) : get(enumSerializer(enumType));
    }

    @NotNull
    public <E extends Enum<E>> E getEnumOrDefault(@NotNull Supplier<E> defaultValueSupplier, @NotNull Class<E> enumType) {
        return value == null ? defaultValueSupplier.get() : get(enumSerializer(enumType));
    }

    @NotNull
    private <E extends Enum<E>> NodeSerializer<E> enumSerializer(@NotNull Class<E> enumType) {
        // A serializer registered for this enum type on the root's SparrowYaml takes precedence,
        // and NodeSerializers.enumCodec is the fallback.
        NodeSerializer<E> serializer = this.root().sparrowYaml().serializers().get(enumType);
        return (serializer != null) ? serializer : NodeSerializers.enumCodec(enumType);
    }

    @Override
    public void setValue(Object value) {
        // The change is delegated to NodeMutation rather than written to the value field here.
        NodeMutation.replaceScalar(this, value);
    }

    @Override
    public YamlNodeType<?> yamlNodeType() {
        return YamlNodeType.SCALAR;
    }

    @Override
    public boolean isRoot() {
        // A scalar is never the root, even when it was created without a parent.
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSequence() {
        return false;
    }

    @Override
    public boolean isScalar() {
        return true;
    }
}
