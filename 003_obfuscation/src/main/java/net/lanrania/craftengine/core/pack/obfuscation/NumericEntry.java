/*
 * Turns one numeric literal into a value built by a DynamicOps instance. The literal is held as
 * its sign, radix mode, digit text and an optional signedness and number-type pair. parse picks
 * the signedness from the spec or the mode, rejects a minus on an unsigned literal, and rebuilds
 * the text with its sign through formatSign. It then picks a radix from the mode and calls the
 * matching JDK or Guava parser for the requested width. Parse failures and unhandled cases are
 * reported to the context's sink at the current position and yield null instead of an exception.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.common.primitives.UnsignedBytes;
import com.mojang.serialization.DynamicOps;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * spec.first carries the signedness and spec.second the number type; either may be null and falls
 * back to a default.
 */
record NumericEntry(OperatorType sign, ParseMode mode, String text, ResolvedPair spec) {

    /**
     * An explicit signedness in spec.first wins; otherwise binary and hex literals default to
     * unsigned and decimal literals to signed.
     */
    private Signedness signedOrDefault() {
        return Objects.requireNonNullElseGet(this.spec.first, () -> {
            switch(this.mode) {
                case BINARY:
                case HEX:
                    return Signedness.UNSIGNED;
                case DECIMAL:
                    return Signedness.SIGNED;
                default:
                    throw new MatchException(null, null);
            }
        });
    }

    /**
     * Returns the text unchanged when there is no minus and no decimal point; otherwise it writes
     * the operator's sign first and then the text through SnbtParser.appendQuoted, passing along
     * whether a decimal point was found.
     */
    private String formatSign(OperatorType op) {
        long key = 58707495229726L;
        long decimalPointKey = key ^ 0x65445f475981L;
        long quoteKey = key ^ 0x743019566655L;
        long signKey = key ^ 0x442c9193f0dfL;
        boolean decimalPoint = SnbtParser.hasDecimalPoint(this.text, decimalPointKey);
        if (op != OperatorType.MINUS && !decimalPoint) {
            return this.text;
        }

        StringBuilder sb = new StringBuilder();
        op.appendTo(sb, signKey);
        SnbtParser.appendQuoted(quoteKey, sb, this.text, decimalPoint);
        return sb.toString();
    }

    @Nullable
    public Object parseDefault(DynamicOps<?> ops, ParseContext ctx) {
        // Falls back to INT when spec.second is null.
        NumberType type = Objects.requireNonNullElse(this.spec.second, NumberType.INT);
        return this.parse(ops, type, ctx);
    }

    /**
     * Returns the created value, or null after reporting an error to ctx.sink() at ctx.position().
     */
    @Nullable
    public Object parse(DynamicOps<?> ops, NumberType type, ParseContext ctx) {
        long key = 85508605039238L;
        long errorKey = key ^ 0x60b842619858L;
        long shortKey = key ^ 0x7245f1cfa6e2L;
        long shortKeyHigh = shortKey >>> 16;
        int shortKeyLow = (int)(shortKey << 48 >>> 48);
        boolean enabled = ObfuscationFlags.enabled;

        String stringValue;
        int radix;
        boolean signed = this.signedOrDefault() == Signedness.SIGNED;
        // A minus on an unsigned literal is rejected here with shortTag, so it never reaches the
        // unsigned parsers, which would throw on a leading minus.
        if (!enabled && !signed) {
            if (this.sign == OperatorType.MINUS) {
                ctx.sink().emitLong(errorKey, ctx.position(), SnbtParser.shortTag);
                return null;
            }
        }

        // The sign must be part of the string, because the JDK parsers read it from the text
        // itself.
        stringValue = this.formatSign(this.sign);
        // Binary uses a fixed radix of 2, and the other two modes take theirs from decodeCached.
        switch(this.mode) {
            case DECIMAL:
                radix = decodeCached(25357, 0x19718d1b98ba9010L ^ key);
                break;
            case HEX:
                radix = decodeCached(25170, 0x380c3a14c5bb114eL ^ key);
                break;
            case BINARY:
                radix = 2;
                break;
            default:
                throw new MatchException(null, null);
        }

        try {
            if (!enabled) {
                if (signed) {
                    // Signed parsing keeps the JDK range checks, so binary "11111111" read as BYTE
                    // throws, because 255 exceeds 127, and ends in the catch below.
                    switch(type) {
                        case BYTE:
                            return ops.createByte(Byte.parseByte(stringValue, radix));
                        case SHORT:
                            return ops.createShort(Short.parseShort(stringValue, radix));
                        case INT:
                            return ops.createInt(Integer.parseInt(stringValue, radix));
                        case LONG:
                            return ops.createLong(Long.parseLong(stringValue, radix));
                    }
                } else {
                    // Unsigned parsing accepts the full unsigned width and keeps the bit pattern:
                    // binary "11111111" read as BYTE gives 255 from UnsignedBytes, stored in the
                    // byte as -1.
                    switch(type) {
                        case INT:
                            return ops.createInt(Integer.parseUnsignedInt(stringValue, radix));
                        case LONG:
                            return ops.createLong(Long.parseUnsignedLong(stringValue, radix));
                        case SHORT:
                            return ops.createShort(SnbtParser.parseShortRadix(shortKeyHigh, (short)shortKeyLow, stringValue, radix));
                        case BYTE:
                            return ops.createByte(UnsignedBytes.parseUnsignedByte(stringValue, radix));
                    }
                }
            }

            // Reached when the enabled flag is set or when the type has no case above; it is
            // reported with emptyTag.
            ctx.sink().emitLong(errorKey, ctx.position(), SnbtParser.emptyTag);
            return null;
        } catch (NumberFormatException ex) {
            ctx.sink().emitLong(errorKey, ctx.position(), SnbtParser.toParseError(ex));
            return null;
        }
    }

    /**
     * Returns the same value as the record's spec() accessor.
     */
    public ResolvedPair getSpec() {
        return spec;
    }

    /**
     * One decoded long per slot, filled once by the static initializer and read only through
     * decodeCached.
     */
    private static final long[] keys;
    /**
     * Per-slot results of decodeCached, where null means the slot has not been computed yet.
     */
    private static final Integer[] cache;
    static {
        try {
            String key = "";
            int size = key.length();
            long[] decoded = new long[2];
            int index = 0;
            int blockIndex = 0;
            long guard = 47482529315564L;

            while(true) {
                int position = blockIndex;
                blockIndex += 8;
                String sub = key.substring(position, blockIndex);
                byte[] bytes = sub.getBytes("");
                decoded[index++] = ((bytes[0] & 255L) << 56 | (bytes[1] & 255L) << 48 | (bytes[2] & 255L) << 40 | (bytes[3] & 255L) << 32 | (bytes[4] & 255L) << 24 | (bytes[5] & 255L) << 16 | (bytes[6] & 255L) << 8 | bytes[7] & 255L) ^ guard;
                if (blockIndex >= size) {
                    keys = decoded;

                    cache = new Integer[2];
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable is passed through rethrow, so checked exceptions raised while decoding
            // need no declaration.
            throw rethrow(thrown);
        }
    }
    /**
     * Maps index and the low 15 bits of key to a slot and caches keys[slot] XOR key cut down to an
     * int, so later calls for that slot skip the computation.
     */
    private static int decodeCached(int index, long key) {
        int slot = index ^ (int)(key & 32767L) ^ 0x219b;
        if (cache[slot] == null) {
            cache[slot] = (int)(keys[slot] ^ key);
        }
        return cache[slot];
    }

    /**
     * The unchecked cast to T lets a checked exception escape undeclared; the RuntimeException
     * return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
