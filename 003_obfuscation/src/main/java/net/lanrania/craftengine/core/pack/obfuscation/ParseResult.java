/*
 * Pairs a parsed value, possibly null, with an index; the shared EMPTY instance, with a null value
 * and index -1, signals no result.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

record ParseResult(@Nullable Object value, int index) {
    public static final ParseResult EMPTY = new ParseResult(null, -1);

    public static ParseResult empty() {
        return EMPTY;
    }

    @Override
    @Nullable
    public Object value() {
        return this.value;
    }
}
