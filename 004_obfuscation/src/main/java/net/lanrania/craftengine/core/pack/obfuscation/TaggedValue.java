package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * Immutable record pairing a TagKey with a value of any type.
 */
record TaggedValue(TagKey key, Object value) {
    public TagKey getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }
}
