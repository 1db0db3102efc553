// Stand-in for the game server's registry holder (net.minecraft.core.Holder): a value, and for the
// reference form (Holder.c) its registry key. The key getter is g() in older servers and h() in newer ones.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {

    T value();

    record c<T>(ResourceKey<T> key, T value) implements Holder<T> {
        public ResourceKey<T> g() {
            return key;
        }

        public ResourceKey<T> h() {
            return key;
        }
    }
}
