package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

interface ValueReader {

    @Nullable Object apply(ParseContext context);

    static ValueReader ofLookup(KeyProvider pattern, ContextAction action) {
        return new ValueReaderImpl(action, pattern);
    }

    static ValueReader ofLookupAlt(KeyProvider pattern, ContextFunction action) {
        return new ValueReaderImpl(action, pattern);
    }
}
