// Stand-in for the game server's placement filter (net.minecraft.world.level.levelgen.placement.PlacementFilter):
// when the server places a feature, it keeps a position only if the filter's a(...) accepts it.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.RandomSource;

public abstract class PlacementFilter {

    protected abstract boolean a(PlacementContext context, RandomSource random, BlockPosition pos);

    public abstract PlacementModifierType<?> b();

    public final Stream<BlockPosition> getPositions(PlacementContext context, RandomSource random, BlockPosition pos) {
        return a(context, random, pos) ? Stream.of(pos) : Stream.empty();
    }
}
