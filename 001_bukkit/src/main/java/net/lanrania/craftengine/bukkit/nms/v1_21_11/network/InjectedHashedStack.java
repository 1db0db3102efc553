/*
 * Wraps a HashedStack with a Player so the override of a compares the incoming stack as
 * BukkitItemManager's s2c renders it for that player. Conversion runs only when stack.f() is false
 * and s2c yields a value; after that, a HashedStack.a whose b() differs from the stack's N() gives
 * false, and every other case goes to the wrapped hashedStack.
 */
package net.lanrania.craftengine.bukkit.nms.v1_21_11.network;

import java.util.Optional;

import net.minecraft.network.HashedPatchMap;
import net.minecraft.network.HashedStack;
import net.minecraft.world.item.ItemStack;
import net.lanrania.craftengine.bukkit.item.BukkitItemManager;
import net.lanrania.craftengine.bukkit.util.ItemStackUtils;
import net.lanrania.craftengine.core.entity.player.Player;
import net.lanrania.craftengine.core.item.Item;

import org.jetbrains.annotations.NotNull;

public record InjectedHashedStack(HashedStack hashedStack, Player player) implements HashedStack {

    @Override
    public boolean a(@NotNull ItemStack stack, HashedPatchMap.@NotNull a hashGenerator) {
        // Compare against the item as the client sees it
        if (!stack.f()) {
            // s2c receives ItemStackUtils.wrap(stack.v()) rather than stack itself, plus this
            // record's player; an empty Optional leaves stack unchanged.
            Optional<Item> optional = BukkitItemManager.instance().s2c(ItemStackUtils.wrap(stack.v()), this.player);
            if (optional.isPresent()) {
                // Reassigning the parameter makes both the check below and the delegated call use
                // the converted stack; the cast throws ClassCastException if minecraftItem() is
                // not an ItemStack.
                stack = (ItemStack) optional.get().minecraftItem();
            }
        }
        // A mismatch on the client's item returns false before the components are hashed.
        if (this.hashedStack instanceof HashedStack.a actualItem && actualItem.b() != stack.N()) {
            return false;
        }
        return this.hashedStack.a(stack, hashGenerator);
    }
}
