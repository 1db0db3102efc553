// Stand-in for the game server's registry key (net.minecraft.resources.ResourceKey): a() is its id.
package net.minecraft.resources;

/**
 * Only the id here; the game's ResourceKey also keeps its registry id.
 */
public record ResourceKey<T>(MinecraftKey a) {
}
