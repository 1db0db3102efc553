/*
 * Makes this PlacementFilter pass or reject a position according to a Predicate<Key> tested
 * against the biome there. a fetches the Holder<BiomeBase> with context.d().t(pos), casts it to
 * Holder.c, reads the MinecraftKey through h().a() and builds the Key from b() then a(). b always
 * reports the same modifier type.
 */
package net.lanrania.craftengine.bukkit.nms.v1_21.worldgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.NotNull;

public class BiomeFilter extends PlacementFilter {
    private final Predicate<Key> filter;

    public BiomeFilter(Predicate<Key> filter) {
        this.filter = filter;
    }

    // Tests the id of the biome at the placement position
    @Override
    protected boolean a(@NotNull PlacementContext context, @NotNull RandomSource random, @NotNull BlockPosition pos) {
        Holder<BiomeBase> biome = context.d().t(pos);
        // Throws ClassCastException for holders that are not Holder.c, so such a position ends the
        // call instead of being tested.
        MinecraftKey identifier = ((Holder.c<BiomeBase>) biome).h().a();
        Key biomeId = Key.of(identifier.b(), identifier.a());
        return this.filter.test(biomeId);
    }

    @NotNull
    @Override
    public PlacementModifierType<?> b() {
        // Returned for every instance, whatever predicate it holds.
        return PlacementModifierType.e;
    }
}
