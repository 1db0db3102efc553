/*
 * A single shared instance turns a server stack into the form sent to a client. s2c reads the
 * stack's custom data map, and only when that map holds the id entry does it take the stack from
 * v, replace its custom data without the id, and wrap the result through ItemStackUtils.
 */
package net.lanrania.craftengine.bukkit.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.lanrania.craftengine.bukkit.util.ItemStackUtils;
import net.lanrania.craftengine.core.entity.player.Player;
import net.lanrania.craftengine.core.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The plug-in's items on the server. A plug-in item keeps its id in the stack's custom data.
 */
public final class BukkitItemManager {
    public static final String CUSTOM_DATA = "minecraft:custom_data";
    public static final String ITEM_ID = "craftengine:id";
    private static final BukkitItemManager INSTANCE = new BukkitItemManager();

    private BukkitItemManager() {
    }

    public static BukkitItemManager instance() {
        return INSTANCE;
    }

    /**
     * The stack as the player's client is sent it: a plug-in item loses its id (and its custom data,
     * once nothing else is left there); any other stack is sent as it is, so nothing is returned.
     */
    @SuppressWarnings("rawtypes")
    public Optional<Item> s2c(Item<ItemStack> item, Player player) {
        ItemStack stack = item.minecraftItem();
        // Returns nothing when custom data is missing, is not a Map, or has no id entry; the
        // pattern variable binds the map for the rest of the method.
        if (!(stack.components().get(CUSTOM_DATA) instanceof Map<?, ?> customData) || !customData.containsKey(ITEM_ID)) {
            return Optional.empty();
        }
        ItemStack copy = stack.v();
        // The id is removed from a new LinkedHashMap, so the map read from the stack is never
        // altered and the other entries keep their order.
        Map<Object, Object> clientData = new LinkedHashMap<>(customData);
        clientData.remove(ITEM_ID);
        // E.g. custom data holding only the id leaves an empty map, so the whole component is
        // dropped; the id plus "uses" keeps just "uses".
        if (clientData.isEmpty()) {
            copy.components().remove(CUSTOM_DATA);
        } else {
            copy.components().put(CUSTOM_DATA, clientData);
        }
        return Optional.of(ItemStackUtils.wrap(copy));
    }
}
