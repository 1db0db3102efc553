// Stand-in for the game server's placement context (net.minecraft.world.level.levelgen.placement.PlacementContext):
// d() is the level being generated.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.GeneratorAccessSeed;

public final class PlacementContext {
    private final GeneratorAccessSeed level;

    /**
     * Only the level here; the game's context also carries the generator and feature.
     */
    public PlacementContext(GeneratorAccessSeed level) {
        this.level = level;
    }

    public GeneratorAccessSeed d() {
        return level;
    }
}
