package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.common.primitives.UnsignedBytes;
import com.mojang.serialization.DynamicOps;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A parsed numeric literal: its sign, radix, digit text and parse options.
 *
 * @param sign    the sign of the literal
 * @param radix   the radix kind of the literal
 * @param digits  the literal string segment containing the numeric digits
 * @param options the parse options
 */
record NumberArgument(Sign sign, RadixKind radix, String digits, CommandParseResult options) {

    private Signedness resolveSign() {
        return Objects.requireNonNullElseGet(options.command, () -> {
            return switch (radix.ordinal()) {
                case 0, 2 -> Signedness.UNSIGNED;
                case 1 -> Signedness.SIGNED;
                default -> throw new MatchException(null, null);
            };
        });
    }

    /**
     * Builds the numeric text to parse, including the sign where needed.
     *
     * @param sign the sign to apply
     * @return the formatted number literal text ready for evaluation
     */
    private String buildDigits(Sign sign) {
        long seed = 103825649651523L;
        long seedSign = seed ^ 0x613CB48932BAL;
        long seedEscapes = seed ^ 0x436EE41CC3B5L;
        boolean hasDecimalPoint = ObfuscatedValueParser.hasDecimalPoint(this.digits, seed ^ 0x7A9A9115B524L);

        if ((sign == Sign.MINUS) || hasDecimalPoint) {
            var builder = new StringBuilder();
            sign.appendSign(seedSign, builder);
            ObfuscatedValueParser.appendWithEscapes(builder, seedEscapes, this.digits, hasDecimalPoint);
            return builder.toString();
        } else {
            return this.digits;
        }
    }

    /**
     * Parses the number as the configured type, falling back to {@link NumericType#INT}.
     *
     * @param ops      the serialization context used for creating Dynamic values
     * @param reporter the parse context
     * @return the parsed Dynamic object, or {@code null} on failure
     */
    @Nullable
    public Object parse(DynamicOps ops, ParseContext reporter) {
        return parseAs(ops, Objects.requireNonNullElse(this.options.redirect, NumericType.INT), reporter);
    }

    /**
     * Interprets the parsed number as the given primitive type.
     *
     * @param ops        the serialization context used for creating Dynamic values
     * @param targetType the primitive destination
     * @param reporter   the parse context
     * @return the parsed Dynamic object, or {@code null} if parsing fails
     */
    @Nullable
    public Object parseAs(DynamicOps ops, NumericType targetType, ParseContext reporter) {
        long seed = 78672291229129L;
        long seedDigits = seed ^ 0x1B2F40CB53E1L;
        long seedErrors = seed ^ 0x40E70034E6A6L;
        int errorOffset = (int) (seedErrors >>> 32);
        int errorLength = (int) (seedErrors << 32 >>> 56);
        int errorDesc = (int) (seedErrors << 40 >>> 40);
        boolean isSigned = this.resolveSign() == Signedness.SIGNED;

        // Negative values are rejected when the number is read as unsigned
        if (!isSigned && this.sign == Sign.MINUS) {
            reporter.errors().report(reporter.source(), errorOffset, ObfuscatedValueParser.booleanResult, (byte) errorLength, errorDesc);
            return null;
        }
        else {
            String text = this.buildDigits(sign);

            int resolvedRadix;
            switch (radix.ordinal()) {
                case 0 -> resolvedRadix = 2;
                case 1 -> resolvedRadix = lookupCached(1273, 0x5E4C795108927F73L ^ seed);
                case 2 -> resolvedRadix = lookupCached(18880, 0x27457CAB4BA6B24BL ^ seed);
                default -> throw new MatchException((String)null, (Throwable)null);
            }

            int radixValue = resolvedRadix;
            try {
                if (isSigned) {
                    switch (targetType.ordinal()) {
                        case 2 -> {
                            return ops.createByte(Byte.parseByte(text, radixValue));
                        }
                        case 3 -> {
                            return ops.createShort(Short.parseShort(text, radixValue));
                        }
                        case 4 -> {
                            return ops.createInt(Integer.parseInt(text, radixValue));
                        }
                        case 5 -> {
                            return ops.createLong(Long.parseLong(text, radixValue));
                        }
                        default -> {
                            reporter.errors().report(reporter.source(), errorOffset, ObfuscatedValueParser.rootResult, (byte) errorLength, errorDesc);
                            return null;
                        }
                    }
                }
                switch (targetType.ordinal()) {
                    case 2 -> {
                        return ops.createByte(UnsignedBytes.parseUnsignedByte(text, radixValue));
                    }
                    case 3 -> {
                        return ops.createShort(ObfuscatedValueParser.parseShortRadix(seedDigits, text, radixValue));
                    }
                    case 4 -> {
                        return ops.createInt(Integer.parseUnsignedInt(text, radixValue));
                    }
                    case 5 -> {
                        return ops.createLong(Long.parseUnsignedLong(text, radixValue));
                    }
                    default -> {
                        reporter.errors().report(reporter.source(), errorOffset, ObfuscatedValueParser.rootResult, (byte) errorLength, errorDesc);
                        return null;
                    }
                }
            } catch (NumberFormatException e) {
                reporter.errors().report(reporter.source(), errorOffset, ObfuscatedValueParser.parseErrorResult(e), (byte) errorLength, errorDesc);
                return null;
            }
        }
    }

    public CommandParseResult getOptions() {
        return this.options;
    }
    private static int lookupCached(int poolIndex, long key) {
        int slot = poolIndex ^ (int)(key & 32767L) ^ 0x1642;
        if (cache[slot] == null) cache[slot] = (int)(keyTable[slot] ^ key);
        return cache[slot];
    }

    private static final long[] keyTable;
    private static final Integer[] cache;

    static {
        try {
            long seed = 30115095749497L;
            long[] raw = new long[2];
            int idx = 0;
            String input = "";
            int start = 0, end = input.length();

            do {
                byte[] bytes = input.substring(start, start + 8).getBytes("");
                raw[idx++] = (((bytes[0] & 0xFFL) << 56) | ((bytes[1] & 0xFFL) << 48) | ((bytes[2] & 0xFFL) << 40) | ((bytes[3] & 0xFFL) << 32)
                        | ((bytes[4] & 0xFFL) << 24) | ((bytes[5] & 0xFFL) << 16) | ((bytes[6] & 0xFFL) << 8) | ((bytes[7] & 0xFFL)<< 0)) ^ seed;
                start += 8;
            } while (start < end);
            keyTable = raw;
            cache = new Integer[2];
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
