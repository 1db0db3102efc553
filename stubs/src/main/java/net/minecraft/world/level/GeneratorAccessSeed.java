// Stand-in for the game server's world-generation level (net.minecraft.world.level.GeneratorAccessSeed):
// it answers the biome at a position. Servers name that getter s, t or z, by version.
package net.minecraft.world.level;

import java.util.function.Function;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

public final class GeneratorAccessSeed {
    private final Function<BlockPosition, Holder<BiomeBase>> biomes;

    public GeneratorAccessSeed(Function<BlockPosition, Holder<BiomeBase>> biomes) {
        this.biomes = biomes;
    }

    public Holder<BiomeBase> s(BlockPosition pos) {
        return biomes.apply(pos);
    }

    public Holder<BiomeBase> t(BlockPosition pos) {
        return biomes.apply(pos);
    }

    public Holder<BiomeBase> z(BlockPosition pos) {
        return biomes.apply(pos);
    }
}
