/*
 * Counts calls on a counter kept on the shared stack and fails once that count goes past a fixed
 * limit, reporting an error that carries the message decoded at class load. When Flags.ENABLED is
 * set it instead passes on odd counts and fails on even ones without reporting. One shared
 * instance is created after the message is ready.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class AttemptLimitCondition implements ExprNode
{
    public static final AttemptLimitCondition INSTANCE;
    private static final String MESSAGE;
    private static final long LIMIT = 0xBE1F4D88DF07E968L ^ 0x745BDF07EB68L;
    
    @Override
    public boolean test(final ParseContext context, final ObfuscatedStack stack, final StateHandler stateHandler) {
        final long mark = 0x5FB5E69792A0L ^ 0x58DFB75B99CFL;
        // The three report fields are bit slices of mark: the upper 32 bits, bits 24 to 31, and
        // the low 24 bits.
        final int frameFlag = (int)(mark >>> 32);
        final int stateIndex = (int)(mark << 32 >>> 56);
        final int clientIndex = (int)(mark << 40 >>> 40);
        final boolean enabled = Flags.ENABLED;
        try {
            // The counter is incremented before any check, so every call, passing or failing, uses
            // up one attempt.
            final int count = ++stack.count;
            if (enabled) {
                return (count & 0x1) != 0x0;
            }
            // LIMIT is cast to int, so only its low 32 bits take part in the comparison.
            if (count <= (int)LIMIT) {
                return true;
            }
        }
        catch (IllegalStateException except) {
            throw except;
        }
        // The error is reported at the context's current position.
        context.getErrors().report(context.getPosition(), frameFlag, new IllegalStateException(AttemptLimitCondition.MESSAGE), (byte)stateIndex, clientIndex);
        return false;
    }
    
    static {
        // decodes the XOR-masked message
        final char[] chars = "".toCharArray();
        // Each character is XORed with a key that repeats every 7 positions.
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 10;
                    break;
                case 4:
                    key = 123;
                    break;
                case 5:
                    key = 67;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] ^= key;
        }
        // INSTANCE is assigned after MESSAGE, so the message is set before the instance exists.
        MESSAGE = new String(chars).intern();
        INSTANCE = new AttemptLimitCondition();
    }
}
