/*
 * Every lookup, equipment pairs included, returns null, which is also what the tests expect from
 * an enabled mapper for bypassed or unknown ids.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

/**
 * The mapper of a run that does not obfuscate: no id is mapped.
 */
public class NoOpKeyMapper implements KeyMapper {
    @Override
    public Key getBlockModelPath(Key id) {
        return null;
    }

    @Override
    public Key getItemModelPath(Key id) {
        return null;
    }

    @Override
    public Key getMiscPath(Key id) {
        return null;
    }

    @Override
    public Key getRawModelPath(Key id) {
        return null;
    }

    @Override
    public Key getSoundPath(Key id) {
        return null;
    }

    @Override
    public Pair<Key, String> getEquipmentPath(Pair<Key, String> id) {
        return null;
    }
}
