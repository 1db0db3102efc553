package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.Nullable;

public interface KeyMapper {
    /**
     * The settings decide which mapper is returned: the index of the run, its ids resolved from the
     * derived key, or a NoOpKeyMapper.
     */
    static KeyMapper create(PackObfuscator obfuscator, long seed) {
        long derivedKey = seed ^ 0x1e1bcdade0caL;
        if (obfuscator.settings.enabled) {
            obfuscator.keyResolver = new KeyResolver(derivedKey);
            return new ObfuscatedModelIndex(obfuscator);
        }
        return new NoOpKeyMapper();
    }

    /**
     * Every mapping method may return null, so callers must handle that.
     */
    @Nullable Key getBlockModelPath(Key id);
    @Nullable Key getItemModelPath(Key id);
    @Nullable Key getMiscPath(Key id);
    @Nullable Key getRawModelPath(Key id);
    @Nullable Key getSoundPath(Key id);
    @Nullable Pair<Key, String> getEquipmentPath(Pair<Key, String> id);
}
