// Stand-in for the game server's random source (net.minecraft.util.RandomSource): no members are called.
package net.minecraft.util;

public interface RandomSource {
}
