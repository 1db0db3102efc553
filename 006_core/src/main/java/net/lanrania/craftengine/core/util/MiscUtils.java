package net.lanrania.craftengine.core.util;

import java.util.function.Consumer;

public final class MiscUtils {
    private MiscUtils() {
    }

    /**
     * Runs the initializer on the value and returns the value.
     */
    public static <T> T init(T value, Consumer<? super T> initializer) {
        initializer.accept(value);
        return value;
    }
}
