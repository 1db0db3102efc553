/*
 * Reads the first argument as a boolean through DynamicOps and encodes it back, accepting either a
 * real boolean or a number. When nothing usable is found, it stores an error at the current parse
 * mark and returns null. Both derived keys come from one 64-bit key built from the three parts.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

class BooleanValueReader implements DynamicDecoder {

    @Override
    public Object decode(int keyHigh, int keyMiddle, byte keyLow, DynamicOps<Object> ops, List<Object> args, ParseContext context) {
        // Bits 32 to 63 come from keyHigh, bits 8 to 31 from the low 24 bits of keyMiddle, and
        // bits 0 to 7 from keyLow's byte.
        long key = (long)keyHigh << 32 | (long)keyMiddle << 40 >>> 32 | (long)keyLow << 56 >>> 56;
        long reportKey = key ^ 0x115410990c6bL;
        long readKey = key ^ 0x44e8b04a05afL;
        Boolean value = readBoolean(ops, readKey, args.getFirst());
        return switch (value) {
            case Boolean v -> ops.createBoolean(v);
            case null -> {
                context.errorCollector().store(reportKey, context.mark(), PackConstants.secondaryKey);
                yield null;
            }
        };
    }

    private static @Nullable Boolean readBoolean(DynamicOps<Object> ops, long readKey, Object input) {
        // Try standard boolean parsing first
        Optional<Boolean> booleanValue = ops.getBooleanValue(input).result();
        if (booleanValue.isPresent()) {
            return booleanValue.get();
        }
        // Fall back to a numeric value: any non-zero number counts as true
        Optional<Number> numberValue = ops.getNumberValue(input).result();
        boolean hasNumber = numberValue.isPresent();
        // The sign of readKey picks the mode: non-negative requires a number and tests it against
        // zero, while negative only reports whether a number exists, so it never yields null.
        if (readKey >= 0) {
            if (!hasNumber) {
                return null;
            }
            double nVal = numberValue.get().doubleValue();
            return nVal != 0.0d;
        } else {
            return hasNumber;
        }
    }
}
