package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.Nullable;

public interface KeyMapper {
    /**
     * The config decides which mapper is returned: a KeyMapperImpl built from the derived key, or
     * a NoOpKeyMapper.
     */
    static KeyMapper create(ObfH h, long seed) {
        long k = seed ^ 0x1e1bcdade0caL;
        if (h.config.enabled) {
            return new KeyMapperImpl(k, h);
        }
        return new NoOpKeyMapper();
    }

    /**
     * Every mapping method may return null, so callers must handle that.
     */
    @Nullable Key mapKeyA(Key old);
    @Nullable Key mapKeyB(Key old);
    @Nullable Key mapKeyC(Key old);
    @Nullable Key mapKeyD(Key old);
    @Nullable Key mapKeyE(Key old);
    @Nullable Key mapKeyF(Key old);
    @Nullable Pair mapPair(Pair old);
}
