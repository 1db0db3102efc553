/*
 * The pair must round-trip: deserialize(serialize(v)) should give back an equal value.
 */
package net.lanrania.craftengine.libraries.yaml.serializer;

import org.jetbrains.annotations.Nullable;

/**
 * Turns a typed value into the plain value a node holds, and back.
 */
public interface NodeSerializer<T> {

    @Nullable Object serialize(T value);

    T deserialize(@Nullable Object raw);
}
