// Stand-in for the game server's item type (net.minecraft.world.item.Item): a plain type, known by its holder.
package net.minecraft.world.item;

public final class Item {
}
