/*
 * Pairs a fixed TaggedName with a PayloadResolver set later. As a Supplier, it returns a shared
 * prefix followed by the owner's bracketed text.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

class ValueSupplier implements PairSource, Supplier {
    private final TaggedName owner;
    /**
     * This field must be set before secondPart is called, or it throws NullPointerException with
     * get() as the message.
     */
    @Nullable PayloadResolver cached;

    ValueSupplier(TaggedName owner) { this.owner = owner; }

    @Override
    public TaggedName firstPart() { return owner; }

    @Override
    public PayloadResolver secondPart() { return Objects.requireNonNull(cached, this); }

    public String describe(long seed) {
        return prefix + owner;
    }

    private static final String prefix;

    static
    {
        prefix = "".intern();
    }

    @Override
    public Object get() {
        return describe(0x209AA5753302L ^ 0x8612BD23881L);
    }
}
