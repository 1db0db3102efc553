// Stand-in for the game server's block position (net.minecraft.core.BlockPosition).
package net.minecraft.core;

public record BlockPosition(int x, int y, int z) {
}
