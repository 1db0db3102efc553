/*
 * Holds serializers registered per exact class and builds generic codecs. An enum codec stores a
 * constant as its name and reads it back with Enum.valueOf.
 */
package net.lanrania.craftengine.libraries.yaml.serializer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The serializers registered with one SparrowYaml, by type, and the generic codecs.
 */
public final class NodeSerializers {
    private final Map<Class<?>, NodeSerializer<?>> registered = new HashMap<>();

    public <T> void register(Class<T> type, NodeSerializer<T> serializer) {
        // A second registration for the same class replaces the first.
        registered.put(type, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable NodeSerializer<T> get(Class<T> type) {
        // Looks up the exact class only, so a serializer registered for a supertype is not found.
        // Returns null when none is registered.
        return (NodeSerializer<T>) registered.get(type);
    }

    /**
     * Writes a constant by name and reads it back by name; an unknown name throws.
     */
    public static <E extends Enum<E>> NodeSerializer<E> enumCodec(Class<E> enumType) {
        return new NodeSerializer<>() {
            @Override
            public Object serialize(E value) {
                return value.name();
            }

            @Override
            public E deserialize(Object raw) {
                // String.valueOf turns null into the text null, which matches no constant and
                // throws like any unknown name. Names are case sensitive: TUESDAY works, tuesday
                // throws.
                return Enum.valueOf(enumType, String.valueOf(raw));
            }
        };
    }
}
