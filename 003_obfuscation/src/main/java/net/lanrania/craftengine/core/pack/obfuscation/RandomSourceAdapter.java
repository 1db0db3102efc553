/*
 * Adapts java.util.Random to the project's RandomSource interface by forwarding each call
 * unchanged, so the sequence produced depends only on the wrapped instance and its seed.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Random;

import net.lanrania.craftengine.core.util.random.RandomSource;

 record RandomSourceAdapter(Random random) implements RandomSource
{
    @Override
    public void setSeed(long seed) {
        this.random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return this.random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        // Random.nextInt(bound) returns a value from 0 inclusive up to bound exclusive, and throws
        // IllegalArgumentException when bound is not positive.
        return this.random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return this.random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return this.random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return this.random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return this.random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        // Standard normal value with mean 0 and standard deviation 1.
        return this.random.nextGaussian();
    }
}
