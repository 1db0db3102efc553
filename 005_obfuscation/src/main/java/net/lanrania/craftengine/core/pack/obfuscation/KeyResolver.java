/*
 * Caches each prefixed id's key in resolved and every key handed out in used. One resolver must
 * therefore serve a whole run for its keys to stay distinct.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lanrania.craftengine.core.util.Key;

/**
 * Gives each id a new key in its namespace: the prefix and a name drawn from the seed and the id.
 * The same seed gives the same keys, and no two ids of a run share one.
 */
public class KeyResolver {
    private final long seed;
    private final Map<String, Key> resolved = new HashMap<>();
    private final Set<Key> used = new HashSet<>();

    public KeyResolver(long seed) {
        this.seed = seed;
    }

    public Key resolve(Key key, String prefix) {
        return resolved.computeIfAbsent(prefix + key.asString(), id -> {
            long state = seed;
            // The seed and each char of the id go through an FNV-1a style loop: xor, then multiply
            // by the 64-bit FNV prime.
            for (int i = 0; i < id.length(); i++) {
                state = (state ^ id.charAt(i)) * 0x100000001b3L;
            }
            Key result;
            // Each round remixes state and names the key with its top 40 bits in base 36. A clash
            // with a used key triggers another round, so the loop ends on the first fresh key.
            do {
                state = mix(state);
                result = Key.of(key.namespace(), prefix + Long.toString(state >>> 24, 36));
            } while (!used.add(result));
            return result;
        });
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}
