package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * Pairs an OperatorType key with a payload; getPayload mirrors payload().
 */
record TaggedValue(OperatorType key, Object payload) {

    public Object getPayload() {
        return this.payload;
    }
}
