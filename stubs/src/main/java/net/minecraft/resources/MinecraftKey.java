// Stand-in for the game server's namespaced id (net.minecraft.resources.MinecraftKey): b() is the
// namespace, a() the path.
package net.minecraft.resources;

/**
 * No character check here; the game's id rejects invalid namespaces and paths.
 */
public record MinecraftKey(String b, String a) {
}
