// Stand-in for the game server's placement modifier types (net.minecraft.world.level.levelgen.placement.PlacementModifierType):
// e is the type of biome filters.
package net.minecraft.world.level.levelgen.placement;

public record PlacementModifierType<P extends PlacementFilter>(String name) {
    public static final PlacementModifierType<PlacementFilter> e = new PlacementModifierType<>("biome");
}
