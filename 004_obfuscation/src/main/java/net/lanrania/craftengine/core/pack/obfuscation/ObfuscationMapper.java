/*
 * Maps keys of each kind, and key pairs, to replacements, any of which may be null. create checks
 * the settings' enabled flag: when it is set, it returns a loader given a key derived from the
 * seed; otherwise it returns a resolver.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.Nullable;

public interface ObfuscationMapper {
    static ObfuscationMapper create(PackObfuscator context, long seed) {
        long key = seed ^ 0x2b5dfa64b965L;

        if (context.settings.enabled) {
            return new JsonMappingLoader(key, context);
        }

        return new NullKeyResolver();
    }

    @Nullable Key mapPackageKey(Key key);

    @Nullable Key mapClassKey(Key key);

    @Nullable Key mapFieldKey(Key key);

    @Nullable Key mapMethodKey(Key key);

    @Nullable Key mapResourceKey(Key key);

    @Nullable Key mapAssetKey(Key key);

    @Nullable Pair mapEntry(Pair entry);
}
