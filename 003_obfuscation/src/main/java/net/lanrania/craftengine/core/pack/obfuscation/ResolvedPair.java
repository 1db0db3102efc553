/*
 * Holds an optional Signedness and an optional NumberType, either of which may be null; EMPTY has
 * both null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

record ResolvedPair(@Nullable Signedness first, @Nullable NumberType second) {
    public static final ResolvedPair EMPTY = new ResolvedPair(null, null);

    @Nullable
    public Signedness first() {
        return this.first;
    }

    @Nullable
    public NumberType second() {
        return this.second;
    }
}
