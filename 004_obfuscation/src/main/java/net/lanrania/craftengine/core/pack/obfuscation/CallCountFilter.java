/*
 * Counts its own evaluations in a counter kept on the stack map, so calls that share a map share
 * the count. It passes until the count exceeds a limit, then reports an error through the context
 * and fails. The message and limit are set at class load before the single instance is created.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class CallCountFilter implements Matcher {
    public static final CallCountFilter INSTANCE;
    private static final String failureMessage;
    private static final long maxCount;

    @Override
    public boolean evaluate(ParseContext context, ObjectStackMap stack, ParseScope scope) {
        long key = 0x3b835e139463L ^ 0x3af141412d1bL;
        boolean verbose = DebugFlags.verbose;

        int currentCount;
        // Counting comes before any check, so failing calls are counted too; e.g. a counter at 2
        // becomes 3.
        stack.count = currentCount = stack.count + 1;
        if (verbose) {
            // Verbose mode skips the limit: odd counts pass and even counts fail.
            return (currentCount & 1) != 0;
        }
        // Only the low 32 bits of maxCount act as the limit.
        if (currentCount <= (int) maxCount) {
            return true;
        }

        context.errors().report(key, context.position(), new IllegalStateException(failureMessage));
        return false;
    }

    static {
        char[] chars = "".toCharArray();
        int index = 0;

        // XOR-masked with a repeating 7-value key
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 48;
                    break;
            }
            // Each char is XORed with the mask for its index mod 7, e.g. index 8 uses 121.
            chars[index] = (char)(chars[index] ^ mask);
            index++;
        } while (index < chars.length);

        String str = new String(chars);
        failureMessage = (str).intern();
        maxCount = 0x17a7b171c66022acL ^ 0x19f7c66020acL;
        INSTANCE = new CallCountFilter();
    }
}
