// Stand-in for the game server's item stack (net.minecraft.world.item.ItemStack): an item holder (N()),
// a count and data components by id; f() tells whether it is empty and v() copies it.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class ItemStack {
    private final Holder<Item> item;
    private final int count;
    private final Map<String, Object> components = new LinkedHashMap<>();

    public ItemStack(Holder<Item> item, int count) {
        this.item = item;
        this.count = count;
    }

    public Holder<Item> N() {
        return item;
    }

    public int count() {
        return count;
    }

    public Map<String, Object> components() {
        return components;
    }

    /**
     * Only the count decides here; the game's ItemStack is also empty when its item is air.
     */
    public boolean f() {
        return count <= 0;
    }

    public ItemStack v() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }
}
