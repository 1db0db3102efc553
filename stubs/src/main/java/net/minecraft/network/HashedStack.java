// Stand-in for the game server's hashed stack (net.minecraft.network.HashedStack): what a client sends
// for a clicked slot. The server calls a(stack, hasher) to check it against its own stack.
package net.minecraft.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public interface HashedStack {
    /**
     * The hash of an empty slot.
     */
    HashedStack EMPTY = (stack, hasher) -> stack.f();

    boolean a(ItemStack stack, HashedPatchMap.a hasher);

    /**
     * The hash of a stack as the client makes it.
     */
    static HashedStack of(ItemStack stack, HashedPatchMap.a hasher) {
        return stack.f() ? EMPTY : new a(stack.N(), stack.count(), hashes(stack, hasher));
    }

    /**
     * Every component is hashed under its string id; the game's HashedPatchMap hashes only the
     * component patch and lists removed components apart.
     */
    private static Map<String, Integer> hashes(ItemStack stack, HashedPatchMap.a hasher) {
        Map<String, Integer> hashes = new LinkedHashMap<>();
        stack.components().forEach((id, component) -> hashes.put(id, hasher.apply(component)));
        return hashes;
    }

    /**
     * A stack that holds something: its item b(), its count and its components' hashes.
     */
    record a(Holder<net.minecraft.world.item.Item> b, int count, Map<String, Integer> components) implements HashedStack {
        @Override
        public boolean a(ItemStack stack, HashedPatchMap.a hasher) {
            return !stack.f() && b == stack.N() && count == stack.count() && components.equals(hashes(stack, hasher));
        }
    }
}
