/*
 * Checks InjectedHashedStack against server stacks. clientHashOf hashes the stack that s2c would
 * send, falling back to the server stack when s2c returns nothing. The tests compare a on the bare
 * hash with a on the wrapped hash, for plug-in items, plain items and empty stacks.
 */
package net.lanrania.craftengine.bukkit.nms.v1_21_11.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Objects;

import net.lanrania.craftengine.bukkit.item.BukkitItemManager;
import net.lanrania.craftengine.bukkit.util.ItemStackUtils;
import net.lanrania.craftengine.core.entity.player.Player;
import net.minecraft.core.Holder;
import net.minecraft.network.HashedPatchMap;
import net.minecraft.network.HashedStack;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class InjectedHashedStackTest {
    static final Holder<Item> PAPER = new Holder.c<>(new ResourceKey<>(new MinecraftKey("minecraft", "paper")));
    static final Holder<Item> STONE = new Holder.c<>(new ResourceKey<>(new MinecraftKey("minecraft", "stone")));
    /**
     * Objects::hashCode is the hasher, so equal component values hash equally.
     */
    static final HashedPatchMap.a HASHER = Objects::hashCode;
    static final Player PLAYER = new Player() {
    };

    static ItemStack pluginItem() {
        ItemStack stack = new ItemStack(PAPER, 3);
        // Custom data holds the id and a second entry, so s2c keeps the component with "uses"
        // only; s2c never touches the max stack size component.
        stack.components().put(BukkitItemManager.CUSTOM_DATA, Map.of(BukkitItemManager.ITEM_ID, "shop:coupon", "uses", 2));
        stack.components().put("minecraft:max_stack_size", 16);
        return stack;
    }

    static HashedStack clientHashOf(ItemStack serverStack) {
        ItemStack clientView = BukkitItemManager.instance().s2c(ItemStackUtils.wrap(serverStack), PLAYER)
                .map(item -> (ItemStack) item.minecraftItem()).orElse(serverStack);
        return HashedStack.of(clientView, HASHER);
    }

    @Test
    void aClientHashOfAPluginItemMatchesTheServerStack() {
        ItemStack server = pluginItem();
        HashedStack client = clientHashOf(server);
        // a on the bare client hash must fail against the server stack, while the wrapped hash
        // must pass. The server stack must still hold its id afterwards.
        assertFalse(client.a(server, HASHER));
        assertTrue(new InjectedHashedStack(client, PLAYER).a(server, HASHER));
        assertTrue(server.components().get(BukkitItemManager.CUSTOM_DATA) instanceof Map<?, ?> data && data.containsKey(BukkitItemManager.ITEM_ID));

        // A stack whose custom data holds only the id is sent with no custom data component at
        // all.
        ItemStack idOnly = new ItemStack(PAPER, 1);
        idOnly.components().put(BukkitItemManager.CUSTOM_DATA, Map.of(BukkitItemManager.ITEM_ID, "shop:ticket"));
        ItemStack sent = (ItemStack) BukkitItemManager.instance().s2c(ItemStackUtils.wrap(idOnly), PLAYER).orElseThrow().minecraftItem();
        assertFalse(sent.components().containsKey(BukkitItemManager.CUSTOM_DATA));
    }

    @Test
    void otherItemsFailAndPlainOrEmptyStacksAreHashedUnchanged() {
        // A stone hash must fail against a plug-in paper stack even when it is wrapped.
        assertFalse(new InjectedHashedStack(HashedStack.of(new ItemStack(STONE, 3), HASHER), PLAYER).a(pluginItem(), HASHER));
        ItemStack plain = new ItemStack(STONE, 1);
        // Custom data without the id makes s2c return nothing, so the hash is taken from the stack
        // itself and must pass.
        plain.components().put(BukkitItemManager.CUSTOM_DATA, Map.of("note", "kept"));
        assertTrue(new InjectedHashedStack(clientHashOf(plain), PLAYER).a(plain, HASHER));
        // The empty hash passes for a paper stack of count zero and fails for the non-empty plain
        // stack.
        assertTrue(new InjectedHashedStack(HashedStack.EMPTY, PLAYER).a(new ItemStack(PAPER, 0), HASHER));
        assertFalse(new InjectedHashedStack(HashedStack.EMPTY, PLAYER).a(plain, HASHER));
    }
}
