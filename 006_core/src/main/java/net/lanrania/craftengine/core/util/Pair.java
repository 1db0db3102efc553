package net.lanrania.craftengine.core.util;

/**
 * Two values; equal when both are.
 */
public record Pair<L, R>(L left, R right) {

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
