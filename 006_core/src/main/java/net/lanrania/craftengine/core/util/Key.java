package net.lanrania.craftengine.core.util;

/**
 * A namespaced id such as minecraft:stone; two keys are equal when both parts are.
 */
public record Key(String namespace, String value) {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public static Key of(String namespace, String value) {
        return new Key(namespace, value);
    }

    /**
     * Parses "namespace:value"; without a namespace the key is in minecraft.
     */
    public static Key from(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Key(DEFAULT_NAMESPACE, id) : new Key(id.substring(0, colon), id.substring(colon + 1));
    }

    public String asString() {
        return namespace + ":" + value;
    }

    @Override
    public String toString() {
        return asString();
    }
}
