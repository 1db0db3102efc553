/*
 * A Matcher that counts calls on a map's own counter and rejects calls once the count passes a
 * fixed limit, reporting an IllegalStateException through the context's error handler. The static
 * block builds the exception message by XOR with a seven-key cycle and derives the limit from two
 * constants. It then creates the shared INSTANCE last, after both values are set.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class CountLimitGate implements Matcher {
    public static final CountLimitGate INSTANCE;
    private static final String message;
    private static final long limit;

    static {
        // 解码异常消息
        char[] chars = "".toCharArray();
        // Each char is XORed with the key picked by its position modulo 7, so the key pattern
        // repeats every seven characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 111;
                    break;
                case 4:
                    key = 123;
                    break;
                case 5:
                    key = 52;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
        limit = 0x9b8e1ab0427d2d21L ^ 0x7942427d2f21L;
        INSTANCE = new CountLimitGate();
    }

    @Override
    public boolean withinLimit(ParseContext ctx, ScopedObjectMap map, MatchContext m) {
        long seed = 0x2b40827b3360L ^ 0x63dc61df9beL;
        boolean enabled = ObfuscationFlags.enabled;

        // The counter lives on the map, so every call with the same map increments it before any
        // check, even a call that is then rejected.
        int count = ++map.count;
        // With the shared flag set, the limit is ignored and the result alternates: odd counts
        // pass, even counts fail, and nothing is reported.
        if (enabled) return (count & 0b1) != 0;

        // The long limit is narrowed to int first, so only its low 32 bits count, and a count
        // equal to the limit still passes.
        if (count <= (int) limit)
            return true;
        ctx.errorHandler().report(seed, ctx.source(), new IllegalStateException(CountLimitGate.message));
        return false;
    }

}
