/*
 * Reads a nullable value from a ParseContext; both factories wrap a matcher and an action, of two
 * different action types, in a ValueReaderImpl.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

interface ValueReader {

    @Nullable Object apply(ParseContext context);

    static ValueReader ofLookup(Matcher pattern, ContextAction action) {
        return new ValueReaderImpl(action, pattern);
    }

    static ValueReader ofLookupAlt(Matcher pattern, ContextFunction action) {
        return new ValueReaderImpl(action, pattern);
    }
}
