// Stand-in for the game server's biome (net.minecraft.world.level.biome.BiomeBase): a plain type.
package net.minecraft.world.level.biome;

public final class BiomeBase {
}
