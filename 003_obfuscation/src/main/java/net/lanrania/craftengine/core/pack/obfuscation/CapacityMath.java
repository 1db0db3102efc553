package net.lanrania.craftengine.core.pack.obfuscation;

class CapacityMath {
    private static final long capacityLimit;

    static {
        capacityLimit = 0x1db7dfef7139L ^ 0x1db7a0108eceL;
    }

    public static int computeCapacity(int growth, int minCapacity, int keyHigh, long keyLow) {
        long hash = (long)keyHigh << 32 | keyLow << 32 >>> 32;
        // grow by half, capped at the limit, but never below the required capacity
        long grown = (long)growth + (long)(growth >> 1);
        return (int)Math.max(Math.min(grown, capacityLimit), (long)minCapacity);
    }
}
