// Stand-in for the game server's hashed component map (net.minecraft.network.HashedPatchMap): a is the
// hash function that both client and server apply to each data component.
package net.minecraft.network;

public final class HashedPatchMap {
    private HashedPatchMap() {
    }

    @FunctionalInterface
    public interface a {
        int apply(Object component);
    }
}
