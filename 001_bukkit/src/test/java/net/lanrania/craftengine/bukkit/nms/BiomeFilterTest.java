/*
 * Checks, for each listed version package, that its worldgen BiomeFilter, loaded by reflection,
 * keeps a position whose biome the predicate accepts and drops one it rejects. The test world
 * picks the biome from the x coordinate alone.
 */
package net.lanrania.craftengine.bukkit.nms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.lanrania.craftengine.core.util.Key;
import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GeneratorAccessSeed;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BiomeFilterTest {
    static final Holder<BiomeBase> PLAINS = new Holder.c<>(new ResourceKey<>(new MinecraftKey("minecraft", "plains")));
    static final Holder<BiomeBase> DESERT = new Holder.c<>(new ResourceKey<>(new MinecraftKey("minecraft", "desert")));

    @ParameterizedTest
    @ValueSource(strings = {"v1_20", "v1_20_2", "v1_20_3", "v1_20_5", "v1_21", "v1_21_2", "v1_21_4", "v1_21_11"})
    void keepsPositionsInAcceptedBiomesOnly(String version) throws ReflectiveOperationException {
        // Only the plains key is accepted, so the predicate is contains on a one-element set.
        Predicate<Key> filter = Set.of(Key.of("minecraft", "plains"))::contains;
        // The class is found by name at run time, so a version lacking a BiomeFilter with a
        // Predicate constructor fails with a reflective exception rather than at compile time.
        PlacementFilter biomeFilter = (PlacementFilter) Class.forName("net.lanrania.craftengine.bukkit.nms." + version + ".worldgen.BiomeFilter")
                .getConstructor(Predicate.class).newInstance(filter);
        // Negative x reads as desert; zero or positive x reads as plains.
        PlacementContext context = new PlacementContext(new GeneratorAccessSeed(pos -> pos.x() < 0 ? DESERT : PLAINS));
        RandomSource random = new RandomSource() {
        };

        // x = 5 lies in plains and comes back as the only position; x = -5 lies in desert and
        // yields an empty stream.
        assertEquals(List.of(new BlockPosition(5, 64, 0)), biomeFilter.getPositions(context, random, new BlockPosition(5, 64, 0)).toList());
        assertEquals(List.of(), biomeFilter.getPositions(context, random, new BlockPosition(-5, 64, 0)).toList());
    }
}
