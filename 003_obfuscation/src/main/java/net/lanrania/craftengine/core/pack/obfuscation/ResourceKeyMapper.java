package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Map;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.Nullable;

public interface ResourceKeyMapper {
    static ResourceKeyMapper create(PackObfuscator context, long seed) {
        return context.config.enabled ? new MappingObfuscator(seed ^ 0x5627e520f94eL, context) : new PassthroughMapper();
    }

    @Nullable Key remapTexture(Key original);

    @Nullable Key remapModel(Key original);

    @Nullable Key remapSound(Key original);

    @Nullable Key remapFont(Key original);

    @Nullable Key remapEquipment(Key original);

    @Nullable Key remapItemModel(Key original);

    /**
     * Implementations without overrides inherit an empty immutable map.
     */
    default Map getOverrides() {
        return Map.of();
    }

    @Nullable Pair remapPair(Pair mapping);
}
