/*
 * Builds a grammar for a compact text notation of structured values and turns each match into a
 * value through a DynamicOps. The notation covers signed integers with base markers and width
 * suffixes, floats, quoted and bare strings with escapes, maps, lists, typed arrays and named
 * operations. The static block fills a string table and a long table, which decodeString and
 * decodeInt read lazily through parallel caches; the grammar takes its literal characters, rule
 * names and messages from them. buildTokenCodec registers rules on a ParserBuilder, adding the
 * value rule last so that maps, lists and operation arguments can nest, and returns a TokenCodec.
 * Rule callbacks read earlier matches from a Scope and record failures on the ParseContext at the
 * current mark instead of throwing.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.common.collect.ImmutableMap;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.chars.CharList;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.runtime.SwitchBootstraps;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members. The tables filled by the static block must be complete before
 * decodeString, decodeInt or buildTokenCodec runs, and class initialization ensures that because
 * all three live in this class.
 */
public class PackExpressionParser {
    private static final char ESCAPE_CHAR;
    private static final char SEPARATOR_CHAR;
    /**
     * The one-argument error types are assigned in the static block. Of these, toErrorResult
     * passes UNKNOWN_TAG_ERROR, the escape rule passes INVALID_NUMBER_ERROR and the operation rule
     * passes UNKNOWN_KEY_ERROR to ExceptionFactory.ofDynamic together with the text that failed.
     */
    private static final DynamicCommandExceptionType UNKNOWN_TAG_ERROR;
    static final DynamicCommandExceptionType UNKNOWN_TYPE_ERROR;
    private static final DynamicCommandExceptionType INVALID_NUMBER_ERROR;
    private static final DynamicCommandExceptionType UNKNOWN_KEY_ERROR;
    /**
     * Fixed errors with no arguments, each built once from a decoded message and the shared
     * factoryKey. Rule callbacks store them on context.errors(); for example, NUMBER_ERROR is
     * stored for a non-finite float or double, and ENTRY_ACCESSOR for a map entry with an empty
     * key.
     */
    static final ExceptionFactory EMPTY_RESULT;
    private static final ExceptionFactory NULL_RESULT;
    static final ExceptionFactory TRUE_RESULT;
    private static final ExceptionFactory FALSE_RESULT;
    static final ExceptionFactory LIST_RESULT;
    private static final ExceptionFactory MAP_RESULT;
    private static final ExceptionFactory FLOAT_RESULT;
    private static final ExceptionFactory DOUBLE_RESULT;
    private static final ExceptionFactory STRING_RESULT;
    private static final ExceptionFactory ROOT_ACCESSOR;
    private static final ExceptionFactory LIST_ACCESSOR;
    private static final ExceptionFactory MAP_ACCESSOR;
    private static final ExceptionFactory ENTRY_ACCESSOR;
    private static final ExceptionFactory EMPTY_LIST_RESULT;
    private static final ExceptionFactory NUMBER_ERROR;
    /**
     * Terminal parsers for the digit runs of the integer rule. buildTokenCodec binds
     * STRING_ACCESSOR to binaryDigitsRule, INT_ACCESSOR to decimalDigitsRule and BOOL_ACCESSOR to
     * hexDigitsRule; each one pairs a result factory with ROOT_ACCESSOR.
     */
    private static final AbstractTokenParser STRING_ACCESSOR;
    private static final AbstractTokenParser INT_ACCESSOR;
    private static final AbstractTokenParser BOOL_ACCESSOR;
    /**
     * Terminal for runs of plain text inside quoted strings, bound to plainTextRule; it is built
     * with DOUBLE_RESULT and codecKey.
     */
    private static final AbstractCharRunParser NUMBER_CODEC;
    /**
     * Matcher over an empty char list. This class uses it only as the lookahead in front of the
     * float and integer branches of the value rule.
     */
    private static final CharSetMatcher EMPTY_CODEC;
    /**
     * Compiled once from a decoded string. The named-escape terminal matches its input against
     * this pattern.
     */
    private static final Pattern NUMBER_PATTERN;
    public static boolean branchFlag;
    /**
     * Raw string table filled by the static block. decodeString reads an entry, decodes it and
     * stores the result at the same index in n3ClassIndexSlots, so later calls for that index
     * return the cached string.
     */
    private static final String[] n1ClassIndexSlots;
    private static final String[] n3ClassIndexSlots;
    /**
     * Raw long table and its lazily filled Integer cache, both of 74 slots and both indexed by
     * decodeInt. A null cache slot means the value has not been computed yet.
     */
    private static final long[] KEY_CACHE;
    private static final Integer[] ASSIGNED_CACHE;

    static {
        try {
            // Every key below is derived from this seed by XOR, and each number-table entry is
            // XORed with it as it is unpacked. Changing the seed therefore changes every decoded
            // value and every table index that is derived from a key.
            long seed = 138108010543560L;
            long factoryKey = seed ^ 0x2a3ee4956bb8L;
            long codecKey = seed ^ 0x3fda621f43d2L;

            // decrypts the string table, read in two parts of length-prefixed segments
            String[] strings = new String[62];
            int count = 0;
            String data = "";
            int dataLength = ""
                    .length();
            // The first segment length comes from this constant, and each later length is the char
            // that directly follows the previous segment. position starts at -1, so the increment
            // at the top of the loop lands on the first segment, or steps past the length char on
            // later passes.
            char segmentLength = '\u0013';
            int position = -1;
            boolean secondPart = false;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + segmentLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Each char is XORed with a mask that repeats with a period of seven over its
                    // position in the segment. Index 7 therefore reuses the mask of index 0, and
                    // index 9 reuses the mask of index 2.
                    switch (index % 7) {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 96;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 46;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ mask);
                    index++;
                } while (index < chars.length);
                // Interning makes equal strings share one instance. count keeps running across
                // both parts, so entries from the second part continue after those from the first
                // in the same 62-slot array.
                strings[count++] = new String(chars).intern();
                // After this addition, position points at the char after the segment. If that is
                // still inside the data, it holds the next segment length and the loop repeats;
                // the position++ at the top then skips that length char.
                if ((position += segmentLength) < dataLength) {
                    segmentLength = data.charAt(position);
                    continue;
                }
                // When the first part runs out, data is replaced by the second part, which has its
                // own starting length of 40, and the flag is set. The next time the data runs out,
                // the loop ends.
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = ""
                        .length();
                segmentLength = '(';
                position = -1;
                secondPart = true;
            }
            n1ClassIndexSlots = strings;
            // Cache for decoded strings, parallel to the raw table. It stays empty until
            // decodeString fills a slot.
            n3ClassIndexSlots = new String[62];

            // decrypts the number table, eight bytes per entry, also read in two parts
            long[] longs = new long[74];
            int longCount = 0;
            String longData = "";
            int longDataLength = ""
                    .length();
            int bytePosition = 0;
            boolean secondLongPart = false;
            while (true) {
                // Each entry takes eight chars. ISO-8859-1 turns each char up to 0xFF into exactly
                // one byte, and the eight bytes are packed big-endian. For example, seven zero
                // bytes followed by 0x01 pack to 1, which is then XORed with the seed.
                int start = bytePosition;
                bytePosition += 8;
                byte[] bytes = longData.substring(start, bytePosition).getBytes("ISO-8859-1");
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48
                        | (bytes[2] & 0xffL) << 40 | (bytes[3] & 0xffL) << 32
                        | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                // Entries are stored already XORed with the seed; decodeInt XORs again with the
                // key of each call and keeps the low 32 bits.
                longs[longCount++] = packed ^ seed;
                if (bytePosition < longDataLength) {
                    continue;
                }
                if (secondLongPart) {
                    break;
                }
                longData = "";
                longDataLength = ""
                        .length();
                bytePosition = 0;
                secondLongPart = true;
            }
            KEY_CACHE = longs;
            // One Integer slot per long entry, all null at first, so decodeInt computes each value
            // on first use.
            ASSIGNED_CACHE = new Integer[74];

            // Both chars come from decodeInt; casting to char keeps only the low 16 bits of the
            // decoded int.
            SEPARATOR_CHAR = (char) decodeInt(17050, seed ^ 0x4c7c3534f3ae4e4L);
            ESCAPE_CHAR = (char) decodeInt(31968, seed ^ 0x279c8a83cee6daccL);
            // Each lambda converts its single argument to text with String.valueOf, so a null
            // argument becomes the text null. It wraps that text with a decoded message and its
            // own key, which is messageKey XOR a constant. The low 32 bits of messageKey also
            // serve as the seed argument of decodeString.
            UNKNOWN_TAG_ERROR = new MessageExceptionType(o -> {
                long messageKey = 11897904784515L;
                return new DebugFlags(decodeString(845401500 - 30885, 845401500 - 30725, (int) messageKey),
                        new String[]{String.valueOf((Object) o)}, messageKey ^ 0x5d77101eb6f3L);
            });
            UNKNOWN_TYPE_ERROR = new MessageExceptionType(o -> {
                long messageKey = 25094964122996L;
                return new DebugFlags(decodeString(-529784940 - -1435, -529784940 - -791, (int) messageKey),
                        new String[]{String.valueOf((Object) o)}, messageKey ^ 0x4177c211c704L);
            });
            INVALID_NUMBER_ERROR = new MessageExceptionType(o -> {
                long messageKey = 4538081373161L;
                return new DebugFlags(decodeString(-1699060410 - 2460, -1699060410 - 12319, (int) messageKey),
                        new String[]{String.valueOf((Object) o)}, messageKey ^ 0x5385b8c7b999L);
            });
            UNKNOWN_KEY_ERROR = new MessageExceptionType(o -> {
                long messageKey = 42982234173937L;
                return new DebugFlags(decodeString(-1798542540 - -5747, 1798542540 - (char) -28577, (int) messageKey),
                        new String[]{String.valueOf((Object) o)}, messageKey ^ 0x70b2b6b16381L);
            });
            // Every simple factory passes the same mask pattern and seed to decodeString, but with
            // a different id. decodeString folds the id into its index, so each factory picks a
            // different table slot.
            EMPTY_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20601, 957859560 - (char) -28131, (int) seed), new String[0], factoryKey)));
            NULL_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20607, 957859560 - (char) -24215, (int) seed), new String[0], factoryKey)));
            TRUE_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20598, -957859560 - -26191, (int) seed), new String[0], factoryKey)));
            FALSE_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20615, 957859560 - 28571, (int) seed), new String[0], factoryKey)));
            LIST_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20594, -957859560 - -31926, (int) seed), new String[0], factoryKey)));
            MAP_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20590, 957859560 - (char) -21601, (int) seed), new String[0], factoryKey)));
            FLOAT_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20645, 957859560 - 30824, (int) seed), new String[0], factoryKey)));
            DOUBLE_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20624, 957859560 - (char) -17163, (int) seed), new String[0], factoryKey)));
            STRING_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20592, -957859560 - -28216, (int) seed), new String[0], factoryKey)));
            ROOT_ACCESSOR = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20605, 957859560 - (char) -20451, (int) seed), new String[0], factoryKey)));
            LIST_ACCESSOR = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20637, 957859560 - 25952, (int) seed), new String[0], factoryKey)));
            MAP_ACCESSOR = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20612, 957859560 - 23392, (int) seed), new String[0], factoryKey)));
            ENTRY_ACCESSOR = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20611, 957859560 - (char) -18067, (int) seed), new String[0], factoryKey)));
            EMPTY_LIST_RESULT = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20613, -957859560 - -(char) -20776, (int) seed), new String[0], factoryKey)));
            NUMBER_ERROR = ExceptionFactory.ofSimple(new TaggedValue(new DebugFlags(decodeString(-957859560
                    - -20584, 957859560 - (char) -19720, (int) seed), new String[0], factoryKey)));
            // Each digit terminal pairs a result factory with ROOT_ACCESSOR. These three fields
            // must be assigned after the factories they use, which is why they come after all the
            // ofSimple calls.
            STRING_ACCESSOR = new ObjectAccessor(PackExpressionParser.STRING_RESULT,
                    PackExpressionParser.ROOT_ACCESSOR);
            INT_ACCESSOR = new ListAccessor(PackExpressionParser.LIST_ACCESSOR,
                    PackExpressionParser.ROOT_ACCESSOR);
            BOOL_ACCESSOR = new MapAccessor(PackExpressionParser.MAP_ACCESSOR,
                    PackExpressionParser.ROOT_ACCESSOR);
            // Uses codecKey, which is derived from the seed at the top of the static block, and
            // takes DOUBLE_RESULT as its failure factory.
            NUMBER_CODEC = new QuoteAwareMatcher(1, PackExpressionParser.DOUBLE_RESULT, codecKey);
            EMPTY_CODEC = new FailingMatcher(CharList.of());
            NUMBER_PATTERN = Pattern.compile(decodeString(-957859560 - -20617,
                    -957859560 - -(char) -18181, (int) seed));
        } catch (Throwable undeclared) {
            // Any throwable from the table setup, such as the checked UnsupportedEncodingException
            // that getBytes declares, is rethrown unchanged rather than wrapped. The JVM then
            // reports a failure of this static block as an initialization error of the class.
            throw rethrow(undeclared);
        }
    }

    /**
     * Turns a failed number parse into a deferred error whose argument is the exception message.
     * buildTypedValue stores this error at the current mark, so the failure is reported with its
     * position instead of escaping the parse as an exception.
     */
    static ExceptionFactory toErrorResult(NumberFormatException exception) {
        return ExceptionFactory.ofDynamic(UNKNOWN_TAG_ERROR, exception.getMessage());
    }

    /**
     * In the normal path, when DebugFlags.useAltMode is false, the result is the inverse of
     * isNumericChar. The seed is folded into a new key before the call, but isNumericChar does not
     * use its seed argument.
     */
    private static boolean isNotNumericChar(char character, long seed) {
        long numericKey = seed ^ 0x5bf5901e079fL;
        boolean altMode = DebugFlags.useAltMode;
        boolean result = isNumericChar(character, numericKey);
        if (!altMode) {
            result = !result;
        }
        return result;
    }

    /**
     * When DebugFlags.useAltMode is false, this accepts exactly thirteen chars: plus, minus, dot
     * and the ten decimal digits. For example, '7' and '.' give true, while 'e' and a space give
     * false.
     */
    static boolean isNumericChar(char character, long seed) {
        if (DebugFlags.useAltMode) {
            return (character & 1) != 0;
        }
        switch (character) {
            case '+':
            case '-':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return true;
            default:
                return false;
        }
    }

    /**
     * Reports whether value contains the char that decodeInt yields for the fixed id. With a
     * positive seed and DebugFlags.useAltMode false, the indexOf result is compared with -1, so an
     * empty value gives false.
     */
    static boolean containsSeparator(String value, long seed) {
        int altMode = DebugFlags.useAltMode ? 1 : 0;
        int index = value.indexOf(decodeInt(994, 0xaba2ae6acabf6d8L ^ seed));
        int missing = altMode;
        if (seed > 0L) {
            if (missing != 0) {
                return (index & 1) != 0;
            }
            missing = -1;
        }
        return index != missing;
    }

    /**
     * Appends value, removing the decoded char only when containsSeparator finds it; in the common
     * case this is a single append with no per-char copy. The two XOR constants give
     * containsSeparator and appendEscapedString separate keys derived from the same seed.
     */
    private static void appendEscaped(StringBuilder builder, String value, long seed) {
        appendEscapedString(builder, value, containsSeparator(value, seed ^ 0x2a72dd200f9cL), seed ^ 0x781c5aaee5f6L);
    }

    /**
     * With a positive seed and DebugFlags.useAltMode false, filter chooses the mode. If filter is
     * false, value is appended unchanged. If it is true, value is copied char by char with the
     * decoded char left out; for example, if that char occurs twice in a five-char value, three
     * chars are appended.
     */
    static void appendEscapedString(StringBuilder builder, String value, boolean filter, long seed) {
        boolean altMode = DebugFlags.useAltMode;
        boolean strip = altMode;
        if (seed > 0L) {
            if (strip) {
                return;
            }
            strip = filter;
        }
        if (!strip) {
            builder.append(value);
            return;
        }
        char[] chars = value.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            char character = chars[index];
            if (seed >= 0L && !altMode) {
                // the decoded character is left out of the copy
                if (character != decodeInt(27439, 0x32066c25893cf470L ^ seed)) {
                    builder.append(character);
                }
                index++;
            }
            if (altMode) {
                break;
            }
        }
    }

    /**
     * Parses value in the given radix with Integer.parseInt, which throws NumberFormatException
     * for bad digits. It then shifts the result right by a decoded count, of which Java uses only
     * the low five bits, and rejects any non-zero high part. A negative result is always rejected,
     * because an arithmetic right shift by 0 to 31 bits keeps its sign.
     */
    static short parseShort(String value, int radix, long seed) {
        boolean altMode = DebugFlags.useAltMode;
        int parsed = Integer.parseInt(value, radix);
        int high = parsed >> decodeInt(960, 0x47b902988bf37386L ^ seed);
        if (altMode) {
            return (short) high;
        }
        if (high != 0) {
            throw new NumberFormatException(decodeString(219804390 + (char) -4857, 219935460 - (char) -81, (int) seed)
                    + parsed);
        }
        return (short) parsed;
    }

    /**
     * Rebuilds the number text from the parts the float rule captured: sign, integer digits,
     * fraction digits, exponent and suffix. It then parses that text as a float or a double.
     * Errors are stored on the context and null is returned, so the caller never receives an
     * exception from here.
     */
    @Nullable
    private static Object buildTypedValue(long seed, DynamicOps ops, @Nullable Sign sign, @Nullable String integerPart,
            @Nullable String fractionalPart, @Nullable SignedPart exponent, @Nullable Completion suffix,
            ParseContext context) {
        long escapeKey = seed ^ 0xb8ebb48c4e1L;
        long errorKey = seed ^ 0x37ff9e9098e0L;
        // keys for the number parsers, split into the parts they take
        long doubleKey = seed ^ 0x4576df7a01d3L;
        // doubleHigh holds bits 48 to 63, doubleMiddle bits 16 to 47 and doubleLow bits 0 to 15.
        // parseDoubleValue joins them back together; for a key of 0x0001000000020003 the three
        // parts are 1, 2 and 3.
        int doubleHigh = (int) (doubleKey >>> 48);
        int doubleMiddle = (int) (doubleKey << 16 >>> 32);
        int doubleLow = (int) (doubleKey << 48 >>> 48);
        long floatKey = seed ^ 0x6beb00c3588L;
        // The float key is split differently: bits 32 to 63, then 16 to 31, then 0 to 15.
        // parseFloatValue reverses this split before XORing with its own constant.
        int floatHigh = (int) (floatKey >>> 32);
        int floatMiddle = (int) (floatKey << 32 >>> 48);
        int floatLow = (int) (floatKey << 48 >>> 48);
        long signKey = seed ^ 0x60e26e24ba4eL;
        int altMode = DebugFlags.useAltMode ? 1 : 0;
        StringBuilder builder = new StringBuilder();
        // The sign goes first and must not be null. The float rule passes Sign.PLUS when no sign
        // was matched.
        sign.append(builder, signKey);
        String next;
        if (altMode != 0) {
            next = integerPart;
        } else {
            // The integer part may be absent, because one float form starts directly with a point
            // literal followed by fraction digits.
            if (integerPart != null) {
                appendEscaped(builder, integerPart, escapeKey);
            }
            next = fractionalPart;
        }
        // When fraction digits are present, a decoded separator char is placed before them so the
        // text has the shape the platform parsers read.
        if (next != null) {
            builder.append((char) decodeInt(27579, 0x20fdb44b595f55e6L ^ seed));
            appendEscaped(builder, fractionalPart, escapeKey);
        }
        if (seed <= 0L) {
            appendEscaped(builder, (String) exponent.value, escapeKey);
        } else if (altMode != 0 || exponent != null) {
            if (altMode == 0) {
                builder.append((char) decodeInt(7638, 0x18509a6c7927a3b1L ^ seed));
            }
            exponent.key().append(builder, signKey);
            appendEscaped(builder, (String) exponent.value, escapeKey);
        }
        // Both parse calls are inside this try, because Float.parseFloat and Double.parseDouble
        // throw NumberFormatException on malformed text.
        try {
            String text = builder.toString();
            int branch = altMode;
            if (seed >= 0L) {
                if (branch != 0) {
                    return null;
                }
                // enumSwitchSite returns -1 when there is no suffix, 0 for FLOAT and 1 for DOUBLE.
                // A restart value of 0 makes the search begin at the first label.
                branch = enumSwitchSite(suffix, 0);
            }
            if (seed <= 0L) {
                return parseDoubleValue((short) branch, ops, doubleMiddle, doubleLow, context, text);
            }
            // A missing suffix (-1) and an explicit DOUBLE suffix (1) both produce a double, and
            // only the FLOAT suffix (0) produces a float. Any other index stores NULL_RESULT. For
            // example, digits with a point and no suffix become ops.createDouble.
            switch (branch) {
                case -1:
                    return parseDoubleValue((short) doubleHigh, ops, doubleMiddle, doubleLow, context, text);
                case 0:
                    return parseFloatValue(ops, floatHigh, (char) floatMiddle, context, text, (short) floatLow);
                case 1:
                    return parseDoubleValue((short) doubleHigh, ops, doubleMiddle, doubleLow, context, text);
                default:
                    context.errors().store(errorKey, context.mark(), NULL_RESULT);
                    return null;
            }
        } catch (NumberFormatException e) {
            context.errors().store(errorKey, context.mark(), toErrorResult(e));
            return null;
        }
    }

    /**
     * Rebuilds the error key from the three key parts and parses the text. Finite values go to
     * ops.createFloat, and infinite results are rejected with NUMBER_ERROR. For example, text
     * meaning 1e39 is above Float.MAX_VALUE, about 3.4e38, so it parses to Infinity and is
     * rejected, although it would be accepted as a double.
     */
    @Nullable
    private static Object parseFloatValue(DynamicOps ops, int high, char middle, ParseContext context, String value,
            short low) {
        long errorKey = ((long) high << 32 | (long) middle << 48 >>> 32 | (long) low << 48 >>> 48) ^ 0x31412e9cad68L;
        boolean altMode = DebugFlags.useAltMode;
        float parsed = Float.parseFloat(value);
        if (altMode) {
            return null;
        }
        if (!Float.isFinite(parsed)) {
            context.errors().store(errorKey, context.mark(), NUMBER_ERROR);
            return null;
        }
        return ops.createFloat(parsed);
    }

    /**
     * Same as parseFloatValue but at double precision, with its own key layout and constant. Text
     * meaning 1e309 is above Double.MAX_VALUE, about 1.8e308, so it parses to Infinity and is
     * reported as NUMBER_ERROR.
     */
    @Nullable
    private static Object parseDoubleValue(short high, DynamicOps ops, int middle, int low, ParseContext context,
            String value) {
        long errorKey = ((long) high << 48 | (long) middle << 32 >>> 16 | (long) low << 48 >>> 48) ^ 0x728941ea9933L;
        boolean altMode = DebugFlags.useAltMode;
        double parsed = Double.parseDouble(value);
        if (altMode) {
            return null;
        }
        if (!Double.isFinite(parsed)) {
            context.errors().store(errorKey, context.mark(), NUMBER_ERROR);
            return null;
        }
        return ops.createDouble(parsed);
    }

    /**
     * Joins string parts with no separator. An empty list gives "", and a single part is returned
     * as is. For example, the parts ab and c give abc. The seed does not affect the result.
     */
    private static String joinStrings(long seed, List<String> values) {
        switch (values.size()) {
            case 0:
                return "";
            case 1:
                return values.getFirst();
            default:
                return String.join("", values);
        }
    }

    /**
     * Registers every rule on a new ParserBuilder and returns the codec for ops. Rules are added
     * in dependency order, and valueRule is added last; earlier rules reach it through
     * builder.ruleFor, which lets maps, lists and operation arguments contain nested values.
     * Results are created through ops, so the same grammar can produce values for any DynamicOps.
     */
    public static TokenCodec buildTokenCodec(DynamicOps ops, long seed) {
        long terminalKey = seed ^ 0x1335dbb5ca30L;
        long contextRuleKey = seed ^ 0x45692c226c8fL;
        long packedKey = seed ^ 0x7e657372cbffL;
        // packedKey is split into bits 48 to 63, 16 to 47 and 0 to 15, and these three parts are
        // passed to every addRule call below.
        int ruleHigh = (int) (packedKey >>> 48);
        int ruleMiddle = (int) (packedKey << 16 >>> 32);
        int ruleLow = (int) (packedKey << 48 >>> 48);
        // These values are created once per codec and reused by the callbacks. Every literal true,
        // false, empty map or empty list parsed by this codec therefore returns the same object.
        Object trueValue = ops.createBoolean(true);
        Object falseValue = ops.createBoolean(false);
        Object emptyMap = ops.emptyMap();
        Object emptyList = ops.emptyList();
        // usesMarkerString is true when ops.createString returns a String equal to the decoded
        // text, meaning this ops stores strings as plain Java strings. The operation rule uses
        // this flag to choose between EmptyMarker.VALUE and emptyMarker when ops.empty() returns
        // null.
        Object emptyMarker = ops.createString(decodeString(1121172780 + (char) -11660, 1121303850 - (char) -4850,
                (int) seed));
        boolean usesMarkerString = decodeString(1121172780 + (char) -11660, 1121303850 - (char) -4850, (int) seed)
                .equals(emptyMarker);
        ParserBuilder builder = new ParserBuilder();

        // Sign rule: one of two decoded literal chars, which stores Sign.PLUS or Sign.MINUS under
        // the rule key. The callback then reads that stored value back.
        ListKey signRule = ListKey.of(decodeString(1121172780 + (char) -11644, 1121172780 + (char) -10758,
                (int) seed));
        builder.addRule((short) ruleHigh, signRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(18518,
                0x2bd2a93d058e836L ^ seed)), Matcher.putValue(signRule, Sign.PLUS)}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(30052, 0x7d25fa6e4495d501L ^ seed)),
                Matcher.putValue(signRule, Sign.MINUS)})}),
                scope -> (Sign) scope.getOrThrow(signRule, 0x7f80d863abebL ^ 0x5a5951e8a674L));

        ListKey integerSuffixRule = ListKey.of(decodeString(1121172780 + (char) -11638, 1121303850 - (char) -951,
                (int) seed));
        // Six suffix options are assigned, indices 0 to 5. Options 0 and 1 start with a signedness
        // char followed by one of four width pairs; options 2 to 5 are a width pair alone, with
        // null signedness.
        Matcher[] integerSuffixOptions = new Matcher[decodeInt(1086, 0x437b0a549770245aL ^ seed)];
        integerSuffixOptions[0] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(7975,
                0x54693950286dbf0fL ^ seed), (char) decodeInt(6204, 0x3251deceaffd3828L ^ seed)),
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(21431,
                0x53a9d1164f86f39cL ^ seed), (char) decodeInt(3711, 0x70c9d96246c42e60L ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.UNSIGNED, Completion.BYTE))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(25059, 0x7dd0f1d18f1fc181L ^ seed),
                (char) decodeInt(30650, 0x7b89a2a1116657dcL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.UNSIGNED, Completion.SHORT))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(1068, 0x46282883774d243fL ^ seed),
                (char) decodeInt(6221, 0x7402e5f85841b850L ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.UNSIGNED, Completion.INT))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(21624, 0x15310a45e144f442L ^ seed),
                (char) decodeInt(23780, 0x2cf1ae42276a7ccbL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.UNSIGNED, Completion.LONG))})})});
        // The signedness pair that opens this option (ids 5183 and 7194) is also the SHORT width
        // pair inside it and in option 3. Whether this option or option 3 applies therefore
        // depends on whether a second width char follows.
        integerSuffixOptions[1] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(5183,
                0x617f82bfeab4b402L ^ seed), (char) decodeInt(7194, 0x75e6ad26849abc3cL ^ seed)),
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(12840,
                0x4ccda0a32073921dL ^ seed), (char) decodeInt(10122, 0x6f1a0eeb10c9879dL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.SIGNED, Completion.BYTE))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(5183, 0x617f82bfeab4b402L ^ seed),
                (char) decodeInt(7194, 0x75e6ad26849abc3cL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.SIGNED, Completion.SHORT))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(7558, 0x27694b71ff583d9eL ^ seed),
                (char) decodeInt(18914, 0x2f1e777e091f69fcL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.SIGNED, Completion.INT))}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(1668, 0x3f0a765f113f26a6L ^ seed),
                (char) decodeInt(25975, 0x1c810b1b4107457dL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(Signedness.SIGNED, Completion.LONG))})})});
        // A width alone gives an IntegerSuffix with null signedness, leaving the signedness
        // decision to IntegerLiteral.
        integerSuffixOptions[2] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(12840,
                0x4ccda0a32073921dL ^ seed), (char) decodeInt(10122, 0x6f1a0eeb10c9879dL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(null, Completion.BYTE))});
        integerSuffixOptions[3] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(5183,
                0x617f82bfeab4b402L ^ seed), (char) decodeInt(7194, 0x75e6ad26849abc3cL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(null, Completion.SHORT))});
        integerSuffixOptions[4] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(7558,
                0x27694b71ff583d9eL ^ seed), (char) decodeInt(18914, 0x2f1e777e091f69fcL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(null, Completion.INT))});
        integerSuffixOptions[5] = Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(1668,
                0x3f0a765f113f26a6L ^ seed), (char) decodeInt(25975, 0x1c810b1b4107457dL ^ seed)),
                Matcher.putValue(integerSuffixRule, new IntegerSuffix(null, Completion.LONG))});
        builder.addRule((short) ruleHigh, integerSuffixRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(integerSuffixOptions),
                scope -> (IntegerSuffix) scope.getOrThrow(integerSuffixRule, 0x190e5dc127f5L ^ 0x3cd7d44a2a6aL));

        ListKey binaryDigitsRule = ListKey.of(decodeString(1121172780 + (char) -11648, 1121303850 - (char) -10784,
                (int) seed));
        // Each digit run gets its own terminal, so the integer callback can tell which base was
        // matched just by which rule key holds a value.
        builder.addTerminal(binaryDigitsRule, STRING_ACCESSOR, terminalKey);
        ListKey decimalDigitsRule = ListKey.of(decodeString(1121172780 + (char) -11678,
                -1121172780 + -(char) -13000, (int) seed));
        builder.addTerminal(decimalDigitsRule, INT_ACCESSOR, terminalKey);
        ListKey hexDigitsRule = ListKey.of(decodeString(1121172780 + (char) -11658, 1121303850 - (char) -5956,
                (int) seed));
        builder.addTerminal(hexDigitsRule, BOOL_ACCESSOR, terminalKey);

        ListKey integerRule = ListKey.of(decodeString(1121172780 + (char) -11633, 1121303850 - (char) -7364,
                (int) seed));
        // Integer rule: an optional sign, then either a leading decoded char followed by a base
        // branch, or plain decimal digits, then an optional suffix. After the leading char, a hex
        // marker with hex digits or a binary marker with binary digits may follow. Decimal digits
        // directly after it end in EMPTY_LIST_RESULT. When nothing follows, the decimal digits are
        // recorded as "0".
        ParserProvider integerParser = builder.addRule((short) ruleHigh, integerRule, ruleMiddle, (char) ruleLow,
                Matcher.sequence(new Matcher[]{Matcher.optional(builder.named(signRule)),
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(6079,
                0x5b0393da3f0fb79aL ^ seed)), Matcher.cut(),
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(3083,
                0x37ed25de00e42c0dL ^ seed), (char) decodeInt(15754, 0x2ab2f84365db1dbaL ^ seed)), Matcher.cut(),
                builder.named(hexDigitsRule)}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(12840, 0x4ccda0a32073921dL ^ seed),
                (char) decodeInt(10122, 0x6f1a0eeb10c9879dL ^ seed)), builder.named(binaryDigitsRule)}),
                Matcher.sequence(new Matcher[]{builder.named(decimalDigitsRule), Matcher.cut(),
                Matcher.fail(EMPTY_LIST_RESULT)}), Matcher.putValue(decimalDigitsRule, "0")})}),
                builder.named(decimalDigitsRule)}),
                Matcher.optional(builder.named(integerSuffixRule))}), scope -> {
            long base = 94256018882204L;
            long lookupKey = base ^ 0x12e07570870bL;
            long defaultKey = base ^ 0x552f4f34014eL;
            long requiredKey = base ^ 0x7060390ef303L;
            boolean altMode = DebugFlags.useAltMode;
            // A missing suffix becomes IntegerSuffix.DEFAULT and a missing sign becomes Sign.PLUS,
            // so IntegerLiteral always receives non-null values for both.
            IntegerSuffix suffix = (IntegerSuffix) scope.getOrDefault(integerSuffixRule, IntegerSuffix.DEFAULT,
                    defaultKey);
            Sign sign = (Sign) scope.getOrDefault(signRule, Sign.PLUS, defaultKey);
            // The bases are checked in this order: decimal, then hex. If neither rule holds a
            // value, the binary digits are required and getOrThrow fails when they are also
            // missing.
            String digits = (String) scope.getOrNull(lookupKey, decimalDigitsRule);
            if (!altMode) {
                if (digits != null) {
                    return new IntegerLiteral(sign, NumberBase.DECIMAL, digits, suffix);
                }
                digits = (String) scope.getOrNull(lookupKey, hexDigitsRule);
                if (digits != null) {
                    return new IntegerLiteral(sign, NumberBase.HEX, digits, suffix);
                }
                digits = (String) scope.getOrThrow(binaryDigitsRule, requiredKey);
            }
            return new IntegerLiteral(sign, NumberBase.BINARY, digits, suffix);
        });

        ListKey floatSuffixRule = ListKey.of(decodeString(1121172780 + (char) -11679, 1121303850 - (char) -16100,
                (int) seed));
        // Float suffix rule: either of two decoded pairs stores Completion.FLOAT or
        // Completion.DOUBLE, which buildTypedValue later passes to enumSwitchSite.
        builder.addRule((short) ruleHigh, floatSuffixRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(18005,
                0x2bd2f39bfbe2e666L ^ seed), (char) decodeInt(20378, 0x5bb91e4835146fa6L ^ seed)),
                Matcher.putValue(floatSuffixRule, Completion.FLOAT)}),
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(17553, 0x7e5e92003962648dL ^ seed),
                (char) decodeInt(23383, 0x2d9961e6a72a7b73L ^ seed)),
                Matcher.putValue(floatSuffixRule, Completion.DOUBLE)})}),
                scope -> (Completion) scope.getOrThrow(floatSuffixRule, 0x65d65b4ba505L ^ 0x400fd2c0a89aL));

        ListKey exponentRule = ListKey.of(decodeString(1121172780 + (char) -11646, 1121303850 - (char) -10334,
                (int) seed));
        // Exponent rule: a marker pair, an optional sign and decimal digits. It yields a
        // SignedPart whose sign defaults to Sign.PLUS and whose value is the digit string.
        builder.addRule((short) ruleHigh, exponentRule, ruleMiddle, (char) ruleLow,
                Matcher.sequence(new Matcher[]{CharTerms.either((char) decodeInt(2207, 0x40896c7cff5fa8b1L ^ seed),
                (char) decodeInt(4039, 0x30981d4561beafa4L ^ seed)), Matcher.optional(builder.named(signRule)),
                builder.named(decimalDigitsRule)}), scope -> {
            long base = 21560037741944L;
            return new SignedPart((Sign) scope.getOrDefault(signRule, Sign.PLUS, base ^ 0x130d29d5eaaaL),
                    (String) scope.getOrThrow(decimalDigitsRule, base ^ 0x36425fef18e7L));
        });

        // The integer and fraction parts reuse decimalDigitsRule through namedAs under separate
        // keys. The same digit terminal therefore serves both sides of the point without the two
        // captures overwriting each other.
        ListKey integerPartRule = ListKey.of(decodeString(1121172780 + (char) -11665, 1121172780 + (char) -4450,
                (int) seed));
        ListKey fractionPartRule = ListKey.of(decodeString(1121172780 + (char) -11654, 1121172780 + (char) -6989,
                (int) seed));
        ListKey floatRule = ListKey.of(decodeString(1121172780 + (char) -11647, 1121303850 - (char) -11799,
                (int) seed));
        Matcher[] floatParts = new Matcher[2];
        floatParts[0] = Matcher.optional(builder.named(signRule));
        Matcher[] floatForms = new Matcher[4];
        // Six slots are assigned: integer digits, a point literal, a cut, and then optional
        // fraction digits, optional exponent and optional suffix.
        Matcher[] leadingDigitsForm = new Matcher[decodeInt(17726, 0x293308b5305650fL ^ seed)];
        leadingDigitsForm[0] = builder.namedAs(decimalDigitsRule, integerPartRule);
        leadingDigitsForm[1] = CharTerms.literal((char) decodeInt(9275, 0x3e633ed225ab045cL ^ seed));
        leadingDigitsForm[2] = Matcher.cut();
        leadingDigitsForm[3] = Matcher.optional(builder.namedAs(decimalDigitsRule, fractionPartRule));
        leadingDigitsForm[4] = Matcher.optional(builder.named(exponentRule));
        leadingDigitsForm[5] = Matcher.optional(builder.named(floatSuffixRule));
        floatForms[0] = Matcher.sequence(leadingDigitsForm);
        // This form starts with the point literal and has no integer part, so the fraction digits
        // are required here.
        floatForms[1] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(27579,
                0x20fdb6909a49cba2L ^ seed)), Matcher.cut(), builder.namedAs(decimalDigitsRule, fractionPartRule),
                Matcher.optional(builder.named(exponentRule)), Matcher.optional(builder.named(floatSuffixRule))});
        // The last two forms cover digits with no point. One requires an exponent and the other
        // requires a suffix, so a bare digit run matches neither form and is left to the integer
        // rule.
        floatForms[2] = Matcher.sequence(new Matcher[]{builder.namedAs(decimalDigitsRule, integerPartRule),
                builder.named(exponentRule), Matcher.cut(), Matcher.optional(builder.named(floatSuffixRule))});
        floatForms[3] = Matcher.sequence(new Matcher[]{builder.namedAs(decimalDigitsRule, integerPartRule),
                Matcher.optional(builder.named(exponentRule)), builder.named(floatSuffixRule)});
        floatParts[1] = Matcher.anyOf(floatForms);
        // Reads the captured parts from the scope, defaulting only the sign, and hands everything
        // to buildTypedValue. A null return from that method means an error has already been
        // stored on the context.
        builder.addContextRule(floatRule, Matcher.sequence(floatParts), contextRuleKey, context -> {
            long base = 66832531495594L;
            long lookupKey = base ^ 0x7b916cb9e33dL;
            long defaultKey = base ^ 0x3c5e56fd6578L;
            long valueKey = base ^ 0xa45288ebb32L;
            Scope scope = context.scope();
            return buildTypedValue(valueKey, ops, (Sign) scope.getOrDefault(signRule, Sign.PLUS, defaultKey),
                    (String) scope.getOrNull(lookupKey, integerPartRule),
                    (String) scope.getOrNull(lookupKey, fractionPartRule),
                    (SignedPart) scope.getOrNull(lookupKey, exponentRule),
                    (Completion) scope.getOrNull(lookupKey, floatSuffixRule), context);
        });

        ListKey shortHexEscapeRule = ListKey.of(decodeString(1121172780 + (char) -11676,
                -1121172780 + -(char) -3886, (int) seed));
        // Hex escapes come in three fixed digit counts: 2, 4 and a decoded count. Each count gets
        // its own terminal, so the escape callback can read any of the three keys.
        builder.addTerminal(shortHexEscapeRule, new HexDigitsParser(2), terminalKey);
        ListKey mediumHexEscapeRule = ListKey.of(decodeString(1121172780 + (char) -11637,
                -1121303850 - -(char) -7146, (int) seed));
        builder.addTerminal(mediumHexEscapeRule, new HexDigitsParser(4), terminalKey);
        ListKey longHexEscapeRule = ListKey.of(decodeString(1121172780 + (char) -11692, 1121172780 + (char) -6215,
                (int) seed));
        builder.addTerminal(longHexEscapeRule, new HexDigitsParser(decodeInt(27421, 0x7f984d9420964b31L ^ seed)),
                terminalKey);
        ListKey namedEscapeRule = ListKey.of(decodeString(1121172780 + (char) -11634,
                -1121303850 - -(char) -13977, (int) seed));
        // Named escape: the terminal matches NUMBER_PATTERN and reports FALSE_RESULT when the
        // pattern does not match.
        builder.addTerminal(namedEscapeRule, new PatternTokenParser(NUMBER_PATTERN, FALSE_RESULT), terminalKey);

        ListKey escapeRule = ListKey.of(decodeString(1121172780 + (char) -11642, 1121303850 - (char) -12292,
                (int) seed));
        // Options 0 to 5 each map a single literal char to a fixed replacement string. Three more
        // fixed options follow, then three hex forms, each a prefix char plus digits, and finally
        // the named form with two opening literals, a name and a closing literal.
        Matcher[] escapeOptions = new Matcher[decodeInt(397, 0x1b6c3f09bbfa21adL ^ seed)];
        escapeOptions[0] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(12840,
                0x4ccda0a32073921dL ^ seed)), Matcher.putValue(escapeRule, "")});
        escapeOptions[1] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(5183,
                0x617f82bfeab4b402L ^ seed)), Matcher.putValue(escapeRule, " ")});
        escapeOptions[2] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(14246,
                0x6b07d3f0274697bdL ^ seed)), Matcher.putValue(escapeRule, "\t")});
        escapeOptions[3] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(21967,
                0x4426c73b9cf375c4L ^ seed)), Matcher.putValue(escapeRule, "\n")});
        escapeOptions[4] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(16618,
                0x4bde9bdf034f60c0L ^ seed)), Matcher.putValue(escapeRule, "\f")});
        escapeOptions[5] = Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(616,
                0x78f6c87a61782266L ^ seed)), Matcher.putValue(escapeRule, "\r")});
        // The indices of the later options come from decodeInt rather than from constants. They
        // must fill the remaining slots of escapeOptions without gaps or overlaps, or
        // Matcher.anyOf would receive a null entry.
        escapeOptions[decodeInt(17726, 0x293308b5305650fL ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(28054, 0x59179b7787edcd80L ^ seed)),
                Matcher.putValue(escapeRule, "")});
        escapeOptions[decodeInt(3632, 0x555ec58508aaae04L ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(7396, 0x26cb5660b61bcf6L ^ seed)),
                Matcher.putValue(escapeRule, "")});
        escapeOptions[decodeInt(5005, 0x7c674896f147b38dL ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(2286, 0x5df5720a466928d1L ^ seed)),
                Matcher.putValue(escapeRule, "")});
        escapeOptions[decodeInt(30868, 0x36cfcc5111c05885L ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(15806, 0x13d7388106e01d99L ^ seed)),
                builder.named(shortHexEscapeRule)});
        escapeOptions[decodeInt(19278, 0x54e890cc286b6b70L ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(6204, 0x20006f8f14f1381dL ^ seed)),
                builder.named(mediumHexEscapeRule)});
        escapeOptions[decodeInt(18360, 0x28282b4f8c5de795L ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(19613, 0x6a43c9bcfb6c6c88L ^ seed)),
                builder.named(longHexEscapeRule)});
        escapeOptions[decodeInt(32275, 0x37e4748521e7de14L ^ seed)] = Matcher.sequence(new Matcher[]{
                CharTerms.literal((char) decodeInt(28209, 0x748b86682e9a4e18L ^ seed)),
                CharTerms.literal((char) decodeInt(24870, 0x7d07ba19a7f6c12fL ^ seed)),
                builder.named(namedEscapeRule),
                CharTerms.literal((char) decodeInt(15965, 0x22b31c920e431e47L ^ seed))});
        // Turns the matched escape into the string it stands for. A fixed replacement is returned
        // as is, hex digits are converted to a code point, and a name is looked up with
        // Character.codePointOf. An invalid value stores an error on the context and returns null.
        builder.addContextRule(escapeRule, Matcher.anyOf(escapeOptions), contextRuleKey, context -> {
            long base = 43784530599361L;
            long errorKey = base ^ 0x26a07e3624b9L;
            long anyKey = base ^ 0x13108598c99eL;
            long requiredKey = base ^ 0x20be8ef905eL;
            boolean altMode = DebugFlags.useAltMode;
            Scope scope = context.scope();
            String escaped = (String) scope.getAnyOrNull(new ListKey[]{escapeRule}, anyKey);
            if (!altMode) {
                if (escaped != null) {
                    return escaped;
                }
                escaped = (String) scope.getAnyOrNull(new ListKey[]{shortHexEscapeRule, mediumHexEscapeRule,
                        longHexEscapeRule}, anyKey);
                if (escaped != null) {
                    // HexFormat.fromHexDigits reads up to eight digits into an int. For example,
                    // 00E9 gives 233, which returns a one-char string, while FFFFFFFF gives -1 and
                    // 00110000 gives 1114112. Both of those fail Character.isValidCodePoint, whose
                    // range is 0 to 0x10FFFF, and are reported with INVALID_NUMBER_ERROR.
                    int codePoint = HexFormat.fromHexDigits(escaped);
                    if (!Character.isValidCodePoint(codePoint)) {
                        context.errors().store(errorKey, context.mark(),
                                ExceptionFactory.ofDynamic(INVALID_NUMBER_ERROR, String.format(Locale.ROOT,
                                decodeString(1634049690 - (char) -3822, -1633918620 + -(char) -5954, (int) base),
                                Integer.valueOf(codePoint))));
                        return null;
                    }
                    return Character.toString(codePoint);
                }
                escaped = (String) scope.getOrThrow(namedEscapeRule, requiredKey);
            }
            int codePoint;
            // Character.codePointOf looks up a Unicode character name and throws
            // IllegalArgumentException for an unknown name. That exception is turned into
            // FALSE_RESULT at the current mark.
            try {
                codePoint = Character.codePointOf(escaped);
            } catch (IllegalArgumentException e) {
                context.errors().store(errorKey, context.mark(), FALSE_RESULT);
                return null;
            }
            return Character.toString(codePoint);
        });

        ListKey plainTextRule = ListKey.of(decodeString(1121172780 + (char) -11680, -1121303850 - -(char) -392,
                (int) seed));
        builder.addTerminal(plainTextRule, NUMBER_CODEC, terminalKey);
        ListKey stringPartsRule = ListKey.of(decodeString(1121172780 + (char) -11636, 1121303850 - (char) -7569,
                (int) seed));
        ListKey stringPartRule = ListKey.of(decodeString(1121172780 + (char) -11635, 1121172780 + (char) -588,
                (int) seed));
        ParserProvider firstStringPartParser = builder.addRule((short) ruleHigh,
                ListKey.of(decodeString(1121172780 + (char) -11631, 1121303850 - (char) -12101, (int) seed)),
                ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{builder.namedAs(plainTextRule, stringPartRule),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(26611, 0x629f5a4efc7b47f2L ^ seed)),
                builder.namedAs(escapeRule, stringPartRule)}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(9499, 0x6584820adcbc8520L ^ seed)),
                Matcher.putValue(stringPartRule, "")})}),
                scope -> (String) scope.getOrThrow(stringPartRule, 0x745813e8021dL ^ 0x51819a630f82L));
        ListKey firstQuotedBodyRule = ListKey.of(decodeString(1121172780 + (char) -11640,
                -1121303850 - -(char) -15024, (int) seed));
        // Quoted body: repeats the part parser into a list and joins the parts, so a body made
        // only of plain text comes back as that single run unchanged.
        builder.addRule((short) ruleHigh, firstQuotedBodyRule, ruleMiddle, (char) ruleLow,
                Matcher.repeated(firstStringPartParser, stringPartsRule), scope -> {
            long base = 82127354008052L;
            return joinStrings(base ^ 0x2b32170df46eL, (List) scope.getOrThrow(stringPartsRule,
                    base ^ 0x6f684a481c6bL));
        });
        ParserProvider secondStringPartParser = builder.addRule((short) ruleHigh,
                ListKey.of(decodeString(1121172780 + (char) -11650, -1121172780 + -(char) -3999, (int) seed)),
                ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{builder.namedAs(plainTextRule, stringPartRule),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(26611, 0x629f5a4efc7b47f2L ^ seed)),
                builder.namedAs(escapeRule, stringPartRule)}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(30373, 0x2ac7b8c966cc56b5L ^ seed)),
                Matcher.putValue(stringPartRule, "")})}),
                scope -> (String) scope.getOrThrow(stringPartRule, 0x2897808bcb8dL ^ 0xd4e0900c612L));
        ListKey secondQuotedBodyRule = ListKey.of(decodeString(1121172780 + (char) -11629,
                -1121303850 - -(char) -12619, (int) seed));
        builder.addRule((short) ruleHigh, secondQuotedBodyRule, ruleMiddle, (char) ruleLow,
                Matcher.repeated(secondStringPartParser, stringPartsRule), scope -> {
            long base = 134201206783835L;
            return joinStrings(base ^ 0x1b8df38cdac1L, (List) scope.getOrThrow(stringPartsRule,
                    base ^ 0x5fd7aec932c4L));
        });
        ListKey quotedStringRule = ListKey.of(decodeString(1121172780 + (char) -11688,
                -1121172780 + -(char) -11932, (int) seed));
        // Quoted string: two alternatives, one for each quote char. Each requires the same char at
        // both ends, and only its own matching body rule lies between them. Only the first
        // alternative contains a cut.
        builder.addRule((short) ruleHigh, quotedStringRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(9499,
                0x6584820adcbc8520L ^ seed)), Matcher.cut(),
                Matcher.optional(builder.namedAs(secondQuotedBodyRule, stringPartRule)),
                CharTerms.literal((char) decodeInt(9499, 0x6584820adcbc8520L ^ seed))}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(30373, 0x2ac7b8c966cc56b5L ^ seed)),
                Matcher.optional(builder.namedAs(firstQuotedBodyRule, stringPartRule)),
                CharTerms.literal((char) decodeInt(30373, 0x2ac7b8c966cc56b5L ^ seed))})}),
                scope -> (String) scope.getOrThrow(stringPartRule, 0x752b773b768bL ^ 0x50f2feb07b14L));

        ListKey unquotedStringRule = ListKey.of(decodeString(1121172780 + (char) -11690, 1121172780 + (char) -9103,
                (int) seed));
        // Bare word terminal, which reports FLOAT_RESULT when it fails. The entry key rule and the
        // operation rule both read from it.
        builder.addTerminal(unquotedStringRule, new StringArgumentParser(1, FLOAT_RESULT), terminalKey);
        ListKey valueRule = ListKey.of(decodeString(1121172780 + (char) -11657, 1121303850 - (char) -5063,
                (int) seed));
        ListKey argumentsRule = ListKey.of(decodeString(1121172780 + (char) -11675, 1121303850 - (char) -1975,
                (int) seed));
        // Operation arguments: full values separated by a decoded literal, collected into one
        // list.
        builder.addRule((short) ruleHigh, argumentsRule, ruleMiddle, (char) ruleLow,
                Matcher.repeatedWithSeparator(builder.ruleFor(valueRule), argumentsRule,
                CharTerms.literal((char) decodeInt(30466, 0x443f1199128d735L ^ seed))),
                scope -> (List) scope.getOrThrow(argumentsRule, 0x19f4c751a212L ^ 0x3c2d4edaaf8dL));

        ListKey operationRule = ListKey.of(decodeString(1121172780 + (char) -11643, -1121303850 - -(char) -4291,
                (int) seed));
        // A bare word, optionally followed by an opening literal, an argument list and a closing
        // literal. The callback handles the word as an operation call, a keyword or a plain
        // string.
        builder.addContextRule(operationRule,
                Matcher.sequence(new Matcher[]{builder.named(unquotedStringRule),
                Matcher.optional(Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(27130,
                0x5af29001a43c49f8L ^ seed)), builder.named(argumentsRule),
                CharTerms.literal((char) decodeInt(9471, 0x372a6db8d4ab04faL ^ seed))}))}), contextRuleKey,
                context -> {
            long base = 21658915426413L;
            long numericKey = base ^ 0xe10267e32b3L;
            long lookupKey = base ^ 0x54eb1e00a9faL;
            long errorKey = base ^ 0x12c0c4a76915L;
            long requiredKey = base ^ 0x366b527eddf2L;
            long suggestionKey = base ^ 0x30e2d60a6d78L;
            int suggestionHigh = (int) (suggestionKey >>> 48);
            int suggestionMiddle = (int) (suggestionKey << 16 >>> 32);
            int suggestionLow = (int) (suggestionKey << 48 >>> 48);
            long applyKey = base ^ 0x78fef2b016b2L;
            boolean altMode = DebugFlags.useAltMode;
            Scope scope = context.scope();
            String text = (String) scope.getOrThrow(unquotedStringRule, requiredKey);
            if (altMode) {
                return null;
            }
            // a bare word must be non-empty and must not start with a sign, dot or digit
            if (!text.isEmpty() && isNotNumericChar(text.charAt(0), numericKey)) {
                // With arguments, the word and the argument count together form the lookup key, so
                // the same name with a different number of arguments is a different operation. An
                // unknown key is reported with UNKNOWN_KEY_ERROR and the key's text.
                List arguments = (List) scope.getOrNull(lookupKey, argumentsRule);
                if (arguments != null) {
                    OperationKey operationKey = new OperationKey(text, arguments.size());
                    Operation operation = (Operation) Operations.BY_KEY.get(operationKey);
                    if (operation == null) {
                        context.errors().store(errorKey, context.mark(),
                                ExceptionFactory.ofDynamic(UNKNOWN_KEY_ERROR, operationKey.toString()));
                        return null;
                    }
                    return operation.apply(applyKey, ops, arguments, context);
                }
                // Without arguments, the word is compared case-insensitively against three decoded
                // words, giving the shared true value, the shared false value or the empty value.
                // Any other word becomes a string.
                if (text.equalsIgnoreCase(decodeString(-604625910 - 17398, -604625910 - 12072, (int) base))) {
                    return trueValue;
                }
                if (text.equalsIgnoreCase(decodeString(-604625910 - 17397, 604625910 + 10928, (int) base))) {
                    return falseValue;
                }
                if (text.equalsIgnoreCase(decodeString(-604625910 - 17380, -604625910 + -(char) -26531,
                        (int) base))) {
                    // ops.empty() is used when it is not null. Otherwise the fallback depends on
                    // usesMarkerString, which is computed once per codec.
                    return Objects.requireNonNullElseGet(ops.empty(),
                            () -> usesMarkerString ? EmptyMarker.VALUE : emptyMarker);
                }
                return ops.createString(text);
            }
            // An empty word, or one that starts with a sign, dot or digit, is rejected with
            // MAP_RESULT, and Operations.NAMES is offered as suggestions. The suggestion key is
            // passed as three parts, split the same way as the rule keys.
            context.errors().storeWithSuggestions(context.mark(), (short) suggestionHigh, Operations.NAMES,
                    suggestionMiddle, MAP_RESULT, (short) suggestionLow);
            return null;
        });

        ListKey entryKeyRule = ListKey.of(decodeString(1121172780 + (char) -11670, -1121172780 + -(char) -4769,
                (int) seed));
        // Entry keys may be quoted or bare, and the callback reads whichever of the two was
        // matched.
        builder.addRule((short) ruleHigh, entryKeyRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{builder.named(quotedStringRule), builder.named(unquotedStringRule)}),
                scope -> (String) scope.getAnyOrThrow(new ListKey[]{quotedStringRule, unquotedStringRule},
                0x1c8cd16ed9b1L ^ 0x1e9f0d500169L));
        // Map entry: a key, a decoded separator literal and a value. The callback returns a
        // Map.entry and rejects an empty key with ENTRY_ACCESSOR before it reads the value.
        ParserProvider entryParser = builder.addContextRule(ListKey.of(decodeString(1121172780 + (char) -11641,
                -1121303850 - -(char) -10374, (int) seed)),
                Matcher.sequence(new Matcher[]{builder.named(entryKeyRule),
                CharTerms.literal((char) decodeInt(26307, 0x47fbe1bbb8f1c6a2L ^ seed)), builder.named(valueRule)}),
                contextRuleKey, context -> {
            long base = 18746864027760L;
            long errorKey = base ^ 0x107ec7797108L;
            long requiredKey = base ^ 0x34d551a0c5efL;
            boolean altMode = DebugFlags.useAltMode;
            Scope scope = context.scope();
            String name = (String) scope.getOrThrow(entryKeyRule, requiredKey);
            Object value = name;
            if (!altMode) {
                if (name.isEmpty()) {
                    context.errors().store(errorKey, context.mark(), ENTRY_ACCESSOR);
                    return null;
                }
                value = scope.getOrThrow(valueRule, requiredKey);
            }
            return Map.entry(name, value);
        });
        ListKey entriesRule = ListKey.of(decodeString(1121172780 + (char) -11649, -1121303850 - -(char) -9129,
                (int) seed));
        // Entries are separated by a decoded literal. That literal has the same id and key as the
        // separators used for list and array elements.
        builder.addRule((short) ruleHigh, entriesRule, ruleMiddle, (char) ruleLow,
                Matcher.repeatedWithSeparator(entryParser, entriesRule,
                CharTerms.literal((char) decodeInt(31389, 0x381a31b789bcdaafL ^ seed))),
                scope -> (List) scope.getOrThrow(entriesRule, 0x531078ab8f6L ^ 0x20e88e01b569L));

        ListKey mapRule = ListKey.of(decodeString(1121172780 + (char) -11686, -1121303850 - -(char) -15806,
                (int) seed));
        // Map rule: an opening and a closing literal around the entries. The depth in the scope is
        // increased before the entries and decreased after them.
        builder.addRule((short) ruleHigh, mapRule, ruleMiddle, (char) ruleLow,
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(5253, 0x7367d6548522b4b3L ^ seed)),
                Scope.increaseDepth(), builder.named(entriesRule), Scope.decreaseDepth(),
                CharTerms.literal((char) decodeInt(10235, 0x3fcdacf117807c2L ^ seed))}), scope -> {
            long requiredKey = 0x68798b4af54cL ^ 0x4da002c1f8d3L;
            boolean altMode = DebugFlags.useAltMode;
            List entries = (List) scope.getOrThrow(entriesRule, requiredKey);
            // In the normal path, an empty entry list returns the shared emptyMap without building
            // anything. Otherwise the builder is pre-sized to the entry count.
            int expectedSize = entries.isEmpty() ? 1 : 0;
            if (!altMode) {
                if (expectedSize != 0) {
                    return emptyMap;
                }
                expectedSize = entries.size();
            }
            ImmutableMap.Builder mapBuilder = ImmutableMap.builderWithExpectedSize(expectedSize);
            for (Map.Entry entry : (List<Map.Entry>) entries) {
                Object result = mapBuilder.put(ops.createString((String) entry.getKey()), entry.getValue());
                if (altMode) {
                    return result;
                }
            }
            // buildKeepingLast keeps the last value for a repeated key instead of failing. For
            // example, entries a with value 1 and a with value 2 produce a one-entry map holding
            // 2.
            return ops.createMap(mapBuilder.buildKeepingLast());
        });

        ListKey listEntriesRule = ListKey.of(decodeString(1121172780 + (char) -11673, 1121303850 - (char) -7647,
                (int) seed));
        builder.addRule((short) ruleHigh, listEntriesRule, ruleMiddle, (char) ruleLow,
                Matcher.repeatedWithSeparator(builder.ruleFor(valueRule), listEntriesRule,
                CharTerms.literal((char) decodeInt(31389, 0x381a31b789bcdaafL ^ seed))),
                scope -> (List) scope.getOrThrow(listEntriesRule, 0x2d2ea1e93b36L ^ 0x8f7286236a9L));
        ListKey arrayPrefixRule = ListKey.of(decodeString(1121172780 + (char) -11630, -1121303850 - -(char) -1427,
                (int) seed));
        // Array prefix: one of three literal chars, which selects ArrayPrefix.BYTE, LONG or INT.
        builder.addRule((short) ruleHigh, arrayPrefixRule, ruleMiddle, (char) ruleLow,
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(10122,
                0x6f1a0eeb10c9879dL ^ seed)), Matcher.putValue(arrayPrefixRule, ArrayPrefix.BYTE)}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(25975, 0x1c810b1b4107457dL ^ seed)),
                Matcher.putValue(arrayPrefixRule, ArrayPrefix.LONG)}),
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(18914, 0x2f1e777e091f69fcL ^ seed)),
                Matcher.putValue(arrayPrefixRule, ArrayPrefix.INT)})}),
                scope -> (ArrayPrefix) scope.getOrThrow(arrayPrefixRule, 0x1925a37fce05L ^ 0x3cfc2af4c39aL));
        ListKey arrayEntriesRule = ListKey.of(decodeString(1121172780 + (char) -11653, 1121172780 + (char) -6481,
                (int) seed));
        // Array elements use the integer parser directly rather than the full value rule, so only
        // integer literals may appear in a typed array.
        builder.addRule((short) ruleHigh, arrayEntriesRule, ruleMiddle, (char) ruleLow,
                Matcher.repeatedWithSeparator(integerParser, arrayEntriesRule,
                CharTerms.literal((char) decodeInt(31389, 0x381a31b789bcdaafL ^ seed))),
                scope -> (List) scope.getOrThrow(arrayEntriesRule, 0x151526bb644eL ^ 0x30ccaf3069d1L));
        ListKey listRule = ListKey.of(decodeString(1121172780 + (char) -11663, 1121303850 - (char) -11617,
                (int) seed));
        // List rule: an opening and a closing literal around either a typed array (prefix, a
        // decoded literal, integer elements) or ordinary values. The depth is raised and lowered
        // around the body, as in the map rule.
        builder.addContextRule(listRule,
                Matcher.sequence(new Matcher[]{CharTerms.literal((char) decodeInt(26293, 0x6fe76d2e300946b8L ^ seed)),
                Scope.increaseDepth(),
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{builder.named(arrayPrefixRule),
                CharTerms.literal((char) decodeInt(32123, 0x15898ca04956dd74L ^ seed)),
                builder.named(arrayEntriesRule)}), builder.named(listEntriesRule)}), Scope.decreaseDepth(),
                CharTerms.literal((char) decodeInt(4729, 0x4d051817c8263212L ^ seed))}), contextRuleKey, context -> {
            long base = 105710708629540L;
            long lookupKey = base ^ 0x277d74c9d9b3L;
            long requiredKey = base ^ 0x45fd38b7adbbL;
            long createKey = base ^ 0x7b155682ccb9L;
            boolean altMode = DebugFlags.useAltMode;
            Scope scope = context.scope();
            ArrayPrefix prefix = (ArrayPrefix) scope.getOrNull(lookupKey, arrayPrefixRule);
            Object found = prefix;
            if (!altMode) {
                // For a typed array, an empty element list goes to prefix.createEmpty; otherwise
                // the prefix builds the array from the parsed integer literals, with the context
                // available for errors.
                if (prefix != null) {
                    List arrayEntries = (List) scope.getOrThrow(arrayEntriesRule, requiredKey);
                    if (arrayEntries.isEmpty()) {
                        return prefix.createEmpty(ops);
                    }
                    return prefix.create(ops, createKey, arrayEntries, context);
                }
                found = scope.getOrThrow(listEntriesRule, requiredKey);
            }
            List entries = (List) found;
            if (altMode) {
                return entries;
            }
            // An empty plain list returns the shared emptyList; otherwise the elements are
            // streamed into ops.createList.
            if (entries.isEmpty()) {
                return emptyList;
            }
            return ops.createList(entries.stream());
        });

        // Value rule, with alternatives in this order: a number after the EMPTY_CODEC lookahead,
        // float before integer; a quoted string when the next char is either quote char; a map or
        // a list when its opening literal is next; and finally an operation or bare word. The
        // lookaheads and cuts pick a branch from the first char.
        ParserProvider valueParser = builder.addContextRule(valueRule,
                Matcher.anyOf(new Matcher[]{Matcher.sequence(new Matcher[]{Matcher.lookahead(EMPTY_CODEC),
                Matcher.anyOf(new Matcher[]{builder.namedAs(floatRule, valueRule), builder.named(integerRule)})}),
                Matcher.sequence(new Matcher[]{Matcher.lookahead(CharTerms.either((char) decodeInt(9499,
                0x6584820adcbc8520L ^ seed), (char) decodeInt(30373, 0x2ac7b8c966cc56b5L ^ seed))), Matcher.cut(),
                builder.named(quotedStringRule)}),
                Matcher.sequence(new Matcher[]{Matcher.lookahead(CharTerms.literal((char) decodeInt(5253,
                0x7367d6548522b4b3L ^ seed))), Matcher.cut(), builder.namedAs(mapRule, valueRule)}),
                Matcher.sequence(new Matcher[]{Matcher.lookahead(CharTerms.literal((char) decodeInt(14505,
                0x459cf6486a1718a1L ^ seed))), Matcher.cut(), builder.namedAs(listRule, valueRule)}),
                builder.namedAs(operationRule, valueRule)}), contextRuleKey, context -> {
            long base = 12639885492374L;
            long lookupKey = base ^ 0x4c273617f901L;
            long requiredKey = base ^ 0x2ea77a698d09L;
            Scope scope = context.scope();
            boolean altMode = DebugFlags.useAltMode;
            // Quoted strings and integers are kept under their own keys and converted here. The
            // float, map, list and operation results were already stored under valueRule through
            // namedAs and are returned as they are.
            String quoted = (String) scope.getOrNull(lookupKey, quotedStringRule);
            Object found = quoted;
            if (!altMode) {
                if (quoted != null) {
                    return ops.createString(quoted);
                }
                found = scope.getOrNull(lookupKey, integerRule);
            }
            IntegerLiteral integer = (IntegerLiteral) found;
            if (altMode) {
                return integer;
            }
            if (integer != null) {
                // IntegerLiteral builds the final value from its base, digits, sign and suffix,
                // and can report errors on the context.
                return integer.toValue(ops, context);
            }
            return scope.getOrThrow(valueRule, requiredKey);
        });
        // The codec keeps the builder and the top-level value parser that the callers start from.
        return new TokenCodec(builder, valueParser);
    }

    /**
     * Returns the decoded string for the slot chosen by id and seed, decoding it on first use and
     * caching it. mask and seed together give two starting keys, one for chars at even positions
     * and one for chars at odd positions.
     */
    private static String decodeString(int id, int mask, int seed) {
        // The index is the low 16 bits of id ^ seed ^ 0x307a, and it must fall within the 62 slots
        // of the tables.
        int index = (id ^ seed ^ 0x307a) & 0xffff;
        if (n3ClassIndexSlots[index] == null) {
            char[] chars = n1ClassIndexSlots[index].toCharArray();
            int shift;
            // The low byte of the first raw char chooses one shift value from a fixed 256-case
            // table, and that value is subtracted from both starting keys.
            switch (chars[0] & 0xff) {
                case 0: shift = 8; break;
                case 1: shift = 117; break;
                case 2: shift = 199; break;
                case 3: shift = 230; break;
                case 4: shift = 78; break;
                case 5: shift = 15; break;
                case 6: shift = 134; break;
                case 7: shift = 34; break;
                case 8: shift = 33; break;
                case 9: shift = 16; break;
                case 10: shift = 108; break;
                case 11: shift = 49; break;
                case 12: shift = 28; break;
                case 13: shift = 75; break;
                case 14: shift = 84; break;
                case 15: shift = 85; break;
                case 16: shift = 225; break;
                case 17: shift = 120; break;
                case 18: shift = 193; break;
                case 19: shift = 211; break;
                case 20: shift = 125; break;
                case 21: shift = 153; break;
                case 22: shift = 11; break;
                case 23: shift = 35; break;
                case 24: shift = 60; break;
                case 25: shift = 121; break;
                case 26: shift = 38; break;
                case 27: shift = 157; break;
                case 28: shift = 92; break;
                case 29: shift = 1; break;
                case 30: shift = 37; break;
                case 31: shift = 220; break;
                case 32: shift = 18; break;
                case 33: shift = 245; break;
                case 34: shift = 167; break;
                case 35: shift = 93; break;
                case 36: shift = 247; break;
                case 37: shift = 224; break;
                case 38: shift = 55; break;
                case 39: shift = 168; break;
                case 40: shift = 43; break;
                case 41: shift = 229; break;
                case 42: shift = 50; break;
                case 43: shift = 133; break;
                case 44: shift = 254; break;
                case 45: shift = 111; break;
                case 46: shift = 241; break;
                case 47: shift = 186; break;
                case 48: shift = 66; break;
                case 49: shift = 61; break;
                case 50: shift = 87; break;
                case 51: shift = 152; break;
                case 52: shift = 74; break;
                case 53: shift = 101; break;
                case 54: shift = 98; break;
                case 55: shift = 40; break;
                case 56: shift = 201; break;
                case 57: shift = 4; break;
                case 58: shift = 209; break;
                case 59: shift = 165; break;
                case 60: shift = 175; break;
                case 61: shift = 116; break;
                case 62: shift = 138; break;
                case 63: shift = 114; break;
                case 64: shift = 231; break;
                case 65: shift = 90; break;
                case 66: shift = 170; break;
                case 67: shift = 154; break;
                case 68: shift = 128; break;
                case 69: shift = 115; break;
                case 70: shift = 97; break;
                case 71: shift = 47; break;
                case 72: shift = 51; break;
                case 73: shift = 22; break;
                case 74: shift = 197; break;
                case 75: shift = 210; break;
                case 76: shift = 161; break;
                case 77: shift = 2; break;
                case 78: shift = 198; break;
                case 79: shift = 36; break;
                case 80: shift = 118; break;
                case 81: shift = 204; break;
                case 82: shift = 73; break;
                case 83: shift = 27; break;
                case 84: shift = 237; break;
                case 85: shift = 103; break;
                case 86: shift = 26; break;
                case 87: shift = 242; break;
                case 88: shift = 196; break;
                case 89: shift = 232; break;
                case 90: shift = 106; break;
                case 91: shift = 185; break;
                case 92: shift = 52; break;
                case 93: shift = 240; break;
                case 94: shift = 151; break;
                case 95: shift = 9; break;
                case 96: shift = 172; break;
                case 97: shift = 42; break;
                case 98: shift = 109; break;
                case 99: shift = 189; break;
                case 100: shift = 57; break;
                case 101: shift = 82; break;
                case 102: shift = 243; break;
                case 103: shift = 164; break;
                case 104: shift = 129; break;
                case 105: shift = 76; break;
                case 106: shift = 217; break;
                case 107: shift = 148; break;
                case 108: shift = 31; break;
                case 109: shift = 176; break;
                case 110: shift = 194; break;
                case 111: shift = 156; break;
                case 112: shift = 215; break;
                case 113: shift = 45; break;
                case 114: shift = 183; break;
                case 115: shift = 223; break;
                case 116: shift = 131; break;
                case 117: shift = 251; break;
                case 118: shift = 174; break;
                case 119: shift = 99; break;
                case 120: shift = 177; break;
                case 121: shift = 234; break;
                case 122: shift = 135; break;
                case 123: shift = 171; break;
                case 124: shift = 41; break;
                case 125: shift = 44; break;
                case 126: shift = 59; break;
                case 127: shift = 187; break;
                case 128: shift = 91; break;
                case 129: shift = 39; break;
                case 130: shift = 216; break;
                case 131: shift = 81; break;
                case 132: shift = 226; break;
                case 133: shift = 95; break;
                case 134: shift = 235; break;
                case 135: shift = 69; break;
                case 136: shift = 180; break;
                case 137: shift = 71; break;
                case 138: shift = 159; break;
                case 139: shift = 207; break;
                case 140: shift = 7; break;
                case 141: shift = 195; break;
                case 142: shift = 17; break;
                case 143: shift = 119; break;
                case 144: shift = 64; break;
                case 145: shift = 149; break;
                case 146: shift = 145; break;
                case 147: shift = 102; break;
                case 148: shift = 80; break;
                case 149: shift = 255; break;
                case 150: shift = 249; break;
                case 151: shift = 228; break;
                case 152: shift = 214; break;
                case 153: shift = 83; break;
                case 154: shift = 29; break;
                case 155: shift = 192; break;
                case 156: shift = 158; break;
                case 157: shift = 88; break;
                case 158: shift = 62; break;
                case 159: shift = 58; break;
                case 160: shift = 147; break;
                case 161: shift = 221; break;
                case 162: shift = 246; break;
                case 163: shift = 54; break;
                case 164: shift = 144; break;
                case 165: shift = 173; break;
                case 166: shift = 107; break;
                case 167: shift = 184; break;
                case 168: shift = 162; break;
                case 169: shift = 239; break;
                case 170: shift = 104; break;
                case 171: shift = 122; break;
                case 172: shift = 12; break;
                case 173: shift = 182; break;
                case 174: shift = 252; break;
                case 175: shift = 202; break;
                case 176: shift = 227; break;
                case 177: shift = 236; break;
                case 178: shift = 155; break;
                case 179: shift = 205; break;
                case 180: shift = 127; break;
                case 181: shift = 6; break;
                case 182: shift = 124; break;
                case 183: shift = 190; break;
                case 184: shift = 126; break;
                case 185: shift = 208; break;
                case 186: shift = 21; break;
                case 187: shift = 25; break;
                case 188: shift = 68; break;
                case 189: shift = 203; break;
                case 190: shift = 72; break;
                case 191: shift = 218; break;
                case 192: shift = 206; break;
                case 193: shift = 222; break;
                case 194: shift = 96; break;
                case 195: shift = 178; break;
                case 196: shift = 132; break;
                case 197: shift = 188; break;
                case 198: shift = 123; break;
                case 199: shift = 94; break;
                case 200: shift = 3; break;
                case 201: shift = 137; break;
                case 202: shift = 253; break;
                case 203: shift = 191; break;
                case 204: shift = 142; break;
                case 205: shift = 24; break;
                case 206: shift = 139; break;
                case 207: shift = 233; break;
                case 208: shift = 77; break;
                case 209: shift = 150; break;
                case 210: shift = 136; break;
                case 211: shift = 244; break;
                case 212: shift = 100; break;
                case 213: shift = 169; break;
                case 214: shift = 219; break;
                case 215: shift = 238; break;
                case 216: shift = 140; break;
                case 217: shift = 200; break;
                case 218: shift = 56; break;
                case 219: shift = 65; break;
                case 220: shift = 179; break;
                case 221: shift = 143; break;
                case 222: shift = 14; break;
                case 223: shift = 32; break;
                case 224: shift = 46; break;
                case 225: shift = 141; break;
                case 226: shift = 130; break;
                case 227: shift = 79; break;
                case 228: shift = 0; break;
                case 229: shift = 10; break;
                case 230: shift = 212; break;
                case 231: shift = 213; break;
                case 232: shift = 70; break;
                case 233: shift = 163; break;
                case 234: shift = 160; break;
                case 235: shift = 53; break;
                case 236: shift = 20; break;
                case 237: shift = 248; break;
                case 238: shift = 250; break;
                case 239: shift = 23; break;
                case 240: shift = 146; break;
                case 241: shift = 67; break;
                case 242: shift = 48; break;
                case 243: shift = 89; break;
                case 244: shift = 105; break;
                case 245: shift = 30; break;
                case 246: shift = 166; break;
                case 247: shift = 86; break;
                case 248: shift = 19; break;
                case 249: shift = 181; break;
                case 250: shift = 5; break;
                case 251: shift = 13; break;
                case 252: shift = 63; break;
                case 253: shift = 113; break;
                case 254: shift = 112; break;
                default: shift = 110; break;
            }
            // The even key starts from the low byte of mask ^ seed, and the odd key from its
            // second byte.
            int combined = mask ^ seed;
            // Subtracting the shift can go below zero, so 256 is added back to keep the key in 0
            // to 255. For example, a byte of 16 minus a shift of 40 gives -24, which becomes 232.
            int evenKey = (combined & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((combined & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions each run their own rolling key
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (c ^ evenKey);
                    // The key is rotated right by three bits within eight bits and then XORed with
                    // the decoded char, so each output char depends on the chars before it at the
                    // same parity. For example, a key of 0x01 rotates to 0x20 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so later calls for the same index skip decoding and return the
            // same instance.
            n3ClassIndexSlots[index] = new String(chars).intern();
        }
        return n3ClassIndexSlots[index];
    }

    /**
     * Picks a slot with id ^ (key & 0x7fff) ^ 0x1fff, which must fall within the 74 slots. The
     * value is the low 32 bits of the stored long XORed with key. It is cached on first use, so
     * later calls that reach the same slot return that first value.
     */
    private static int decodeInt(int id, long key) {
        int index = id ^ (int) (key & 0x7fffL) ^ 0x1fff;
        if (ASSIGNED_CACHE[index] == null) {
            ASSIGNED_CACHE[index] = (int) (KEY_CACHE[index] ^ key);
        }
        return ASSIGNED_CACHE[index];
    }

    /**
     * Generic rethrow: T is inferred as an unchecked type at the call site, so a checked throwable
     * passes through without being declared or wrapped. It never returns normally; callers write
     * throw rethrow(x) so the compiler sees the block end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // switch index of the suffix: -1 for null, 0 for FLOAT, 1 for DOUBLE, otherwise 2
    private static int enumSwitchSite(Completion completion, int restart) {
        // Cell 0 holds the linked call site. The first call links it through
        // SwitchBootstraps.enumSwitch with the labels FLOAT and DOUBLE; a LinkageError is stored
        // instead, so every later call rethrows the same error without trying to link again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(enumSwitchHandle(), MethodHandles.lookup(), "enumSwitch",
                                enumSwitchType(), "FLOAT", "DOUBLE"),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (Completion, int)int, which enumSwitchType supplies
            // when linking. enumSwitch returns -1 for null, the index of the first matching label
            // from restart onward, or the label count, 2, when nothing matches.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(completion, restart);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds the static enumSwitch bootstrap method on SwitchBootstraps and caches it in cell 1. A
     * ReflectiveOperationException is converted to a LinkageError by failure, and that error is
     * stored so later calls throw it again.
     */
    private static MethodHandle enumSwitchHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(SwitchBootstraps.class, "enumSwitch", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of the enumSwitch bootstrap method: (Lookup, String, MethodType, Object[]) returning
     * CallSite. findStatic needs this exact type to locate the method.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of the linked switch: a Completion value and a restart index in, a case index out.
     */
    private static MethodType enumSwitchType() {
        Class<?>[] parameters = {Completion.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Holds a linked value or the LinkageError from linking it, one per cell. Caching the failure
     * means that a failed link keeps failing the same way instead of retrying.
     */
    private static final class CallSiteLinkage {
        /**
         * Two cells: 0 for the enum switch call site and 1 for the bootstrap method handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the holder only if the cell is still empty. The cell is read back
         * afterwards, so threads that race all return the one holder that was stored first.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error if there is one; otherwise returns the value, which the callers
         * cast to the type they stored.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name, type and labels. It requires a CallSite
         * whose target type equals arguments[2], the requested MethodType. Errors pass through
         * unchanged, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters, the first being a Lookup. It
         * then invokes it and passes the result through an identity handle for the class in
         * arguments[2], which converts it to that type. Non-Error failures become
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as is. IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * their Error counterparts, and anything else becomes IncompatibleClassChangeError. The
         * cause of the new error is the original cause when there is one, and the exception itself
         * otherwise.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used after invokeExact, which declares
         * Throwable. Failures of the switch call reach the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
