/*
 * Parameter context that has no parameters of its own, built on an empty ContextHolder, and
 * returns the RandomSource it was given whenever random() is called.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.plugin.context.AbstractChainParameterContext;
import net.lanrania.craftengine.core.plugin.context.ContextHolder;
import net.lanrania.craftengine.core.util.random.RandomSource;

public class RandomParameterContext  extends AbstractChainParameterContext {

    private final RandomSource randomSource;

    public RandomParameterContext(RandomSource randomSource) {
        super(ContextHolder.builder().build());
        this.randomSource = randomSource;
    }

    @Override
    public RandomSource random() {
        return this.randomSource;
    }
}
