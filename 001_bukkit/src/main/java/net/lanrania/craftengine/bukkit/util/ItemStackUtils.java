/*
 * Wraps a server ItemStack in a core Item, building a new wrapper on every call.
 */
package net.lanrania.craftengine.bukkit.util;

import net.lanrania.craftengine.core.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemStackUtils {
    private ItemStackUtils() {
    }

    public static Item<ItemStack> wrap(ItemStack stack) {
        return new Item<>(stack);
    }
}
