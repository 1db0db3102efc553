// Stand-in for the game server's registry holder (net.minecraft.core.Holder): the reference form
// (Holder.c) has a registry key. The key getter is g() in older servers and h() in newer ones.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {

    record c<T>(ResourceKey<T> key) implements Holder<T> {
        public ResourceKey<T> g() {
            return key;
        }

        public ResourceKey<T> h() {
            return key;
        }
    }
}
