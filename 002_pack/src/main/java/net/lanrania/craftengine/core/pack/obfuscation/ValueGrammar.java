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

public class ValueGrammar {
    private static final char delimiterA;
    private static final char delimiterB;
    private static final DynamicCommandExceptionType keyError;
    static final DynamicCommandExceptionType valueError;
    private static final DynamicCommandExceptionType rangeError;
    private static final DynamicCommandExceptionType formatError;
    static final MessageExceptionFactory rootResult;
    private static final MessageExceptionFactory nullResult;
    static final MessageExceptionFactory booleanResult;
    private static final MessageExceptionFactory invalidCharResult;
    static final MessageExceptionFactory numberResult;
    private static final MessageExceptionFactory listResult;
    private static final MessageExceptionFactory mapResult;
    private static final MessageExceptionFactory stringResult;
    private static final MessageExceptionFactory typeResult;
    private static final MessageExceptionFactory nodeResult;
    private static final MessageExceptionFactory sequenceResult;
    private static final MessageExceptionFactory byteResult;
    private static final MessageExceptionFactory shortResult;
    private static final MessageExceptionFactory intResult;
    private static final MessageExceptionFactory floatResult;
    private static final WordParser ruleSetA;
    private static final WordParser ruleSetB;
    private static final WordParser ruleSetC;
    private static final UnquotedStringParser tokenRules;
    private static final CharFilter charFilter;
    private static final Pattern numberPattern;
    public static int state;
    private static final String[] stringTable;
    private static final String[] stringCache;
    private static final long[] longTable;
    private static final Integer[] integerCache;

    static {
        try {
            long seed = 110467439790914L;
            long tokenKey = seed ^ 0x5ca9c64d52c8L;
            long messageKey = seed ^ 0x20b1af48dd97L;

            // Decodes the string table, stored as length-prefixed chunks in two parts.
            String[] strings = new String[62];
            int count = 0;
            String data = "";
            int dataLength = ""
                    .length();
            char chunkLength = '\u0005';
            int index = -1;
            boolean secondPart = false;
            while (true) {
                index++;
                char[] chars = data.substring(index, index + chunkLength).toCharArray();
                int position = 0;
                do {
                    int mask = switch (position % 7) {
                        case 0 -> 20;
                        case 1 -> 105;
                        case 2 -> 56;
                        case 3 -> 96;
                        case 4 -> 54;
                        case 5 -> 84;
                        default -> 45;
                    };
                    chars[position] = (char) (chars[position] ^ mask);
                    position++;
                } while (position < chars.length);
                strings[count++] = new String(chars).intern();
                if ((index += chunkLength) < dataLength) {
                    chunkLength = data.charAt(index);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = ""
                        .length();
                chunkLength = '"';
                index = -1;
                secondPart = true;
            }
            stringTable = strings;
            stringCache = new String[62];

            // Decodes the number table, stored as big-endian 8-byte blocks in two parts.
            long[] longs = new long[74];
            int longCount = 0;
            String longData = "";
            int longDataLength = ""
                    .length();
            int offset = 0;
            boolean secondLongPart = false;
            while (true) {
                int start = offset;
                offset += 8;
                byte[] bytes = longData.substring(start, offset).getBytes("ISO-8859-1");
                long packed = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48
                        | (bytes[2] & 0xffL) << 40 | (bytes[3] & 0xffL) << 32
                        | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                        | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                longs[longCount++] = packed ^ seed;
                if (offset >= longDataLength) {
                    if (secondLongPart) {
                        break;
                    }
                    longData = "";
                    longDataLength = ""
                            .length();
                    offset = 0;
                    secondLongPart = true;
                }
            }
            longTable = longs;
            integerCache = new Integer[74];

            delimiterA = (char) decodeInt(29582, seed ^ 0x9ac7876aa1a1b39L);
            delimiterB = (char) decodeInt(27732, seed ^ 0x7f5fdc55d7a304b4L);
            keyError = new MessageExceptionType(value -> {
                long messageSeed = 97302980023552L;
                return new ObfuscationFlags(messageSeed ^ 0x1cb6864583d5L,
                        decodeString(-495968880 - -(char) -31276, -495968880 - -(char) -19761, (int) messageSeed),
                        new String[]{String.valueOf(value)});
            });
            valueError = new MessageExceptionType(value -> {
                long messageSeed = 84494992045159L;
                return new ObfuscationFlags(messageSeed ^ 0x8109e36a2b2L,
                        decodeString(-100399620 + -(char) -31756, 100399620 + 22941, (int) messageSeed),
                        new String[]{String.valueOf(value)});
            });
            rangeError = new MessageExceptionType(value -> {
                long messageSeed = 111052640943839L;
                return new ObfuscationFlags(messageSeed ^ 0x21c9eefc280aL,
                        decodeString(-1966574280 - -(char) -27820, -1966574280 - -(char) -1726, (int) messageSeed),
                        new String[]{String.valueOf(value)});
            });
            formatError = new MessageExceptionType(value -> {
                long messageSeed = 18298130797865L;
                return new ObfuscationFlags(messageSeed ^ 0x546dc65cc3fcL,
                        decodeString(-1570087530 - 31318, 1570087530 + (char) -13846, (int) messageSeed),
                        new String[]{String.valueOf(value)});
            });
            rootResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14175, -880921470 - 19428, (int) seed), new String[0])));
            nullResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14180, -880921470 + -(char) -25940, (int) seed), new String[0])));
            booleanResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14159, -880921470 - 14617, (int) seed), new String[0])));
            invalidCharResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14195, 880921470 + 24131, (int) seed), new String[0])));
            numberResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14190, -880921470 - 30460, (int) seed), new String[0])));
            listResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14153, -880921470 - 15187, (int) seed), new String[0])));
            mapResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14166, -880921470 - 18063, (int) seed), new String[0])));
            stringResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14176, 880921470 + (char) -26733, (int) seed), new String[0])));
            typeResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14185, 880921470 + 13817, (int) seed), new String[0])));
            nodeResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14157, 880921470 + (char) -32517, (int) seed), new String[0])));
            sequenceResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14179, -880921470 - 21663, (int) seed), new String[0])));
            byteResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14177, 880921470 + 32074, (int) seed), new String[0])));
            shortResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14210, 880921470 + 18791, (int) seed), new String[0])));
            intResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14158, -880921470 - 23583, (int) seed), new String[0])));
            floatResult = MessageExceptionFactory.of(new ErrorMessage(new ObfuscationFlags(messageKey,
                    decodeString(-880921470 - 14148, -880921470 + -(char) -26904, (int) seed), new String[0])));
            ruleSetA = new BinaryDigitsParser(typeResult, nodeResult);
            ruleSetB = new DecimalDigitsParser(sequenceResult, nodeResult);
            ruleSetC = new HexDigitsParser(byteResult, nodeResult);
            tokenRules = new StringCharsParser(tokenKey, 1, stringResult);
            charFilter = new CharListFilter(CharList.of());
            numberPattern = Pattern.compile(decodeString(-880921470 - 14173, 880921470 + 18023, (int) seed));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static MessageExceptionFactory parseErrorResult(NumberFormatException exception) {
        return MessageExceptionFactory.ofDynamic(keyError, exception.getMessage());
    }

    private static boolean matchesNumericChar(char value, long key) {
        return ObfuscationFlags.flag == isNumericChar(value, key ^ 0x39901062f680L);
    }

    static boolean isNumericChar(char value, long key) {
        if (ObfuscationFlags.flag) {
            return (value & 1) != 0;
        }
        return value >= '0' && value <= '9' || value == '.' || value == '-' || value == '+';
    }

    static boolean hasDecimalPoint(String text, long key) {
        int position = text.indexOf(decodeInt(14943, 0x915aa2ee44623eeL ^ key));
        int sentinel = ObfuscationFlags.flag ? 1 : 0;
        if (key >= 0L) {
            if (sentinel != 0) {
                return (position & 1) != 0;
            }
            sentinel = -1;
        }
        return position != sentinel;
    }

    private static void appendLiteral(StringBuilder builder, String value, long key) {
        appendWithEscapes(builder, key ^ 0x66293da0a95eL, value, hasDecimalPoint(value, key ^ 0x5fdd48a9dfcfL));
    }

    static void appendWithEscapes(StringBuilder builder, long key, String value, boolean strip) {
        boolean flag = ObfuscationFlags.flag;
        boolean stripping = flag;
        if (key > 0L) {
            if (stripping) {
                return;
            }
            stripping = strip;
        }
        if (!stripping) {
            builder.append(value);
            return;
        }
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            char c0 = chars[i];
            if (key < 0L) {
                if (flag) {
                    break;
                }
                continue;
            }
            if (flag) {
                break;
            }
            if (c0 != decodeInt(9799, 0x6ddc2de2fab74961L ^ key)) {
                builder.append(c0);
            }
            i++;
        }
    }

    static short parseShortRadix(long key, String text, int radix) {
        int parsed = Integer.parseInt(text, radix);
        int high = parsed >> decodeInt(3277, 0x35d0431205b8d124L ^ key);
        if (ObfuscationFlags.flag) {
            return (short) high;
        }
        if (high != 0) {
            throw new NumberFormatException(decodeString(-288616140 - -14148, -288616140 - -22194, (int) key) + parsed);
        }
        return (short) parsed;
    }

    @Nullable
    private static Object buildTemplate(
            DynamicOps ops,
            long key,
            @Nullable Sign sign,
            @Nullable String leadingDigits,
            @Nullable String trailingDigits,
            @Nullable NodeEntry entry,
            @Nullable NumericType numericType,
            ParseContext context
    ) {
        long signKey = key ^ 0xbcf6d163842L;
        long literalKey = key ^ 0x4fb400236013L;
        long doubleKey = key ^ 0x5ef766c0f0f1L;
        long floatKey = key ^ 0x17ec9cf5db90L;
        int floatHigh = (int) (floatKey >>> 32);
        int floatMiddle = (int) (floatKey << 32 >>> 48);
        int floatLow = (int) (floatKey << 48 >>> 48);
        long reportKey = key ^ 0x33f442a44ed4L;
        int reportA = (int) (reportKey >>> 32);
        int reportB = (int) (reportKey << 32 >>> 56);
        int reportC = (int) (reportKey << 40 >>> 40);
        StringBuilder builder = new StringBuilder();
        int flagged = ObfuscationFlags.flag ? 1 : 0;
        sign.appendTo(signKey, builder);
        String fraction = leadingDigits;
        if (flagged == 0) {
            if (leadingDigits != null) {
                appendLiteral(builder, leadingDigits, literalKey);
            }
            fraction = trailingDigits;
        }

        if (fraction != null) {
            builder.append((char) decodeInt(10277, 0x65d98b7472f78e75L ^ key));
            appendLiteral(builder, trailingDigits, literalKey);
        }

        if (key <= 0L) {
            appendLiteral(builder, (String) entry.nameRef, literalKey);
        } else if (flagged != 0 || entry != null) {
            if (flagged == 0) {
                builder.append((char) decodeInt(32755, 0xd6b36e301f8d99fL ^ key));
            }
            entry.getFirst().appendTo(signKey, builder);
            appendLiteral(builder, (String) entry.nameRef, literalKey);
        }

        try {
            String text = builder.toString();
            int branch = flagged;
            if (key >= 0L) {
                if (branch != 0) {
                    return null;
                }
                if (key < 0L) {
                    return numericType;
                }
                branch = switchSite(numericType, 0);
            }
            return switch (branch) {
                case -1, 1 -> parseDoubleValue(doubleKey, ops, context, text);
                case 0 -> parseFloatValue(ops, floatHigh, (short) floatMiddle, (short) floatLow, context, text);
                default -> {
                    context.errors().report(context.position(), reportA, nullResult, (byte) reportB, reportC);
                    yield null;
                }
            };
        } catch (NumberFormatException numberformatexception) {
            context.errors().report(context.position(), reportA, parseErrorResult(numberformatexception), (byte) reportB, reportC);
            return null;
        }
    }

    @Nullable
    private static Object parseFloatValue(DynamicOps ops, int high, short middle, short low, ParseContext context, String text) {
        long mixed = (((long) high << 32) | ((long) middle << 48 >>> 32) | ((long) low << 48 >>> 48)) ^ 0x2418de519544L;
        int reportA = (int) (mixed >>> 32);
        int reportB = (int) (mixed << 32 >>> 56);
        int reportC = (int) (mixed << 40 >>> 40);
        float f = Float.parseFloat(text);
        if (ObfuscationFlags.flag) {
            return null;
        }
        if (!Float.isFinite(f)) {
            context.errors().report(context.position(), reportA, floatResult, (byte) reportB, reportC);
            return null;
        }
        return ops.createFloat(f);
    }

    @Nullable
    private static Object parseDoubleValue(long key, DynamicOps ops, ParseContext context, String text) {
        long mixed = key ^ 0x6d032464be25L;
        int reportA = (int) (mixed >>> 32);
        int reportB = (int) (mixed << 32 >>> 56);
        int reportC = (int) (mixed << 40 >>> 40);
        double d = Double.parseDouble(text);
        if (ObfuscationFlags.flag) {
            return null;
        }
        if (!Double.isFinite(d)) {
            context.errors().report(context.position(), reportA, floatResult, (byte) reportB, reportC);
            return null;
        }
        return ops.createDouble(d);
    }

    private static String joinStrings(long key, List<String> parts) {
        return switch (parts.size()) {
            case 0 -> "";
            case 1 -> parts.getFirst();
            default -> String.join("", parts);
        };
    }

    public static ParsedTemplate createCodec(DynamicOps ops, long key) {
        long cacheKey = key ^ 0x50ed96320429L;
        int cacheKeyA = (int) (cacheKey >>> 48);
        int cacheKeyB = (int) (cacheKey << 16 >>> 48);
        int cacheKeyC = (int) (cacheKey << 32 >>> 32);
        long defineKey = key ^ 0x58484eeb6d52L;
        long registerKey = key ^ 0x69fa61e35581L;
        Object truthy = ops.createBoolean(true);
        Object falsy = ops.createBoolean(false);
        Object emptyMap = ops.emptyMap();
        Object emptyList = ops.emptyList();
        Object createdString = ops.createString(decodeString(1894616850 - 8900, 1894616850 - 31184, (int) key));
        boolean matchesCreated = decodeString(1894616850 - 8900, 1894616850 - 31184, (int) key).equals(createdString);
        TemplateBuilder builder = new TemplateBuilder();
        TaggedName signName = TaggedName.of(decodeString(1894616850 - 8862, -1894616850 - -9911, (int) key));
        builder.define(
                signName,
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(17742, 0x7846070271d9bc96L ^ key)),
                                ExprNode.ref(signName, Sign.PLUS)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(27732, 0x258887a043a215a6L ^ key)),
                                ExprNode.ref(signName, Sign.MINUS)
                        })
                }),
                stack -> (Sign) stack.getOrThrow(0x113bbfb1d335L ^ 0x4eec153fea98L, signName),
                defineKey
        );
        TaggedName numericName = TaggedName.of(decodeString(1894616850 - 8853, -1894616850 - -18632, (int) key));
        ExprNode[] suffixes = new ExprNode[decodeInt(20641, 0x61a92bb727fca958L ^ key)];
        suffixes[0] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(9357, 0x336567c286acdd6cL ^ key), (char) decodeInt(12524, 0x48d5b8cbf3034905L ^ key)),
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(13155, 0x259eba396a87ca8cL ^ key), (char) decodeInt(28992, 0x16caeca335230896L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.UNSIGNED, NumericType.BYTE))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(23289, 0x1d659bd53b6c237fL ^ key), (char) decodeInt(31177, 0x6fd91db3801e800bL ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.UNSIGNED, NumericType.SHORT))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(30189, 0x73163738f66e8c65L ^ key), (char) decodeInt(18843, 0x440e25270375b048L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.UNSIGNED, NumericType.INT))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(10686, 0x7ca4bb90c88ed078L ^ key), (char) decodeInt(10414, 0x7d4524faca215123L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.UNSIGNED, NumericType.LONG))
                        })
                })
        });
        suffixes[1] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(16690, 0x552a7f71173f38f7L ^ key), (char) decodeInt(31987, 0x6f7256b50bce8526L ^ key)),
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(20449, 0x7ffd12345f14b60dL ^ key), (char) decodeInt(7224, 0x516503d3e24365e3L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.SIGNED, NumericType.BYTE))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(16690, 0x552a7f71173f38f7L ^ key), (char) decodeInt(31987, 0x6f7256b50bce8526L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.SIGNED, NumericType.SHORT))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(21093, 0x315495a64a85aba4L ^ key), (char) decodeInt(1969, 0x4cbaa5673319fe3eL ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.SIGNED, NumericType.INT))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(6229, 0x6a87c78f14ee1dcL ^ key), (char) decodeInt(18942, 0x772f43c55fedb029L ^ key)),
                                ExprNode.ref(numericName, new CommandParseResult(RepeatParser.SIGNED, NumericType.LONG))
                        })
                })
        });
        suffixes[2] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(20449, 0x7ffd12345f14b60dL ^ key), (char) decodeInt(7224, 0x516503d3e24365e3L ^ key)),
                ExprNode.ref(numericName, new CommandParseResult(null, NumericType.BYTE))
        });
        suffixes[3] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(16690, 0x552a7f71173f38f7L ^ key), (char) decodeInt(31987, 0x6f7256b50bce8526L ^ key)),
                ExprNode.ref(numericName, new CommandParseResult(null, NumericType.SHORT))
        });
        suffixes[4] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(21093, 0x315495a64a85aba4L ^ key), (char) decodeInt(1969, 0x4cbaa5673319fe3eL ^ key)),
                ExprNode.ref(numericName, new CommandParseResult(null, NumericType.INT))
        });
        suffixes[5] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofRange((char) decodeInt(6229, 0x6a87c78f14ee1dcL ^ key), (char) decodeInt(18942, 0x772f43c55fedb029L ^ key)),
                ExprNode.ref(numericName, new CommandParseResult(null, NumericType.LONG))
        });
        builder.define(
                numericName,
                ExprNode.alternation(suffixes),
                stack -> (CommandParseResult) stack.getOrThrow(0x2d9b08d20e91L ^ 0x724ca25c373cL, numericName),
                defineKey
        );
        TaggedName binaryDigitsName = TaggedName.of(decodeString(1894616850 - 8863, -1894616850 - -7015, (int) key));
        builder.register(binaryDigitsName, ruleSetA, registerKey);
        TaggedName decimalDigitsName = TaggedName.of(decodeString(1894616850 - 8857, 1894616850 - (char) -30935, (int) key));
        builder.register(decimalDigitsName, ruleSetB, registerKey);
        TaggedName hexDigitsName = TaggedName.of(decodeString(1894616850 - 8883, -1894616850 - -4711, (int) key));
        builder.register(hexDigitsName, ruleSetC, registerKey);
        TaggedName integerName = TaggedName.of(decodeString(1894616850 - 8855, 1894616850 - 16722, (int) key));
        PairSource integerSource = builder.define(
                integerName,
                ExprNode.sequence(new ExprNode[]{
                        ExprNode.wrap(builder.refOf(signName)),
                        ExprNode.alternation(new ExprNode[]{
                                ExprNode.sequence(new ExprNode[]{
                                        CharNode.ofChar((char) decodeInt(27252, 0x347db2bc57f29387L ^ key)),
                                        ExprNode.epsilon(),
                                        ExprNode.alternation(new ExprNode[]{
                                                ExprNode.sequence(new ExprNode[]{
                                                        CharNode.ofRange((char) decodeInt(12846, 0x1b8cd15448e4bdbL ^ key), (char) decodeInt(21419, 0x27db0cdf2e31aa75L ^ key)),
                                                        ExprNode.epsilon(),
                                                        builder.refOf(hexDigitsName)
                                                }),
                                                ExprNode.sequence(new ExprNode[]{
                                                        CharNode.ofRange((char) decodeInt(20449, 0x7ffd12345f14b60dL ^ key), (char) decodeInt(7224, 0x516503d3e24365e3L ^ key)),
                                                        builder.refOf(binaryDigitsName)
                                                }),
                                                ExprNode.sequence(new ExprNode[]{
                                                        builder.refOf(decimalDigitsName),
                                                        ExprNode.epsilon(),
                                                        ExprNode.ruleTerm(intResult)
                                                }),
                                                ExprNode.ref(decimalDigitsName, "0")
                                        })
                                }),
                                builder.refOf(decimalDigitsName)
                        }),
                        ExprNode.wrap(builder.refOf(numericName))
                }),
                stack -> {
                    long seed = 111187786053925L;
                    long throwKey = seed ^ 0x3ac846f38088L;
                    long lookupKey = seed ^ 0x53e5f0eb2fb7L;
                    long defaultKey = seed ^ 0x7989815e2c6bL;
                    int defaultA = (int) (defaultKey >>> 32);
                    int defaultB = (int) (defaultKey << 32 >>> 56);
                    int defaultC = (int) (defaultKey << 40 >>> 40);
                    CommandParseResult suffix = (CommandParseResult) stack.getOrDefault(defaultA, (byte) defaultB, numericName, CommandParseResult.EMPTY, defaultC);
                    boolean flag = ObfuscationFlags.flag;
                    Sign sign = (Sign) stack.getOrDefault(defaultA, (byte) defaultB, signName, Sign.PLUS, defaultC);
                    String digits = (String) stack.getOrNull(lookupKey, decimalDigitsName);
                    if (!flag) {
                        if (digits != null) {
                            return new NumberArgument(sign, DECIMALKind.DECIMAL, digits, suffix);
                        }
                        digits = (String) stack.getOrNull(lookupKey, hexDigitsName);
                        if (digits != null) {
                            return new NumberArgument(sign, DECIMALKind.HEX, digits, suffix);
                        }
                        digits = (String) stack.getOrThrow(throwKey, binaryDigitsName);
                    }
                    return new NumberArgument(sign, DECIMALKind.BINARY, digits, suffix);
                },
                defineKey
        );
        TaggedName floatDoubleName = TaggedName.of(decodeString(1894616850 - 8878, -1894616850 - -14943, (int) key));
        builder.define(
                floatDoubleName,
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(32685, 0x13489d064f5864fL ^ key), (char) decodeInt(2556, 0x6a60838a8f0a7014L ^ key)),
                                ExprNode.ref(floatDoubleName, NumericType.FLOAT)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofRange((char) decodeInt(26249, 0x71e7b9951fb09f6eL ^ key), (char) decodeInt(30629, 0x6aaa51404d3c0e54L ^ key)),
                                ExprNode.ref(floatDoubleName, NumericType.DOUBLE)
                        })
                }),
                stack -> (NumericType) stack.getOrThrow(0x5dcf77af5338L ^ 0x218dd216a95L, floatDoubleName),
                defineKey
        );
        TaggedName prefixName = TaggedName.of(decodeString(1894616850 - 8852, 1894616850 - 19689, (int) key));
        builder.define(
                prefixName,
                ExprNode.sequence(new ExprNode[]{
                        CharNode.ofRange((char) decodeInt(26191, 0x6882ded825cd1f86L ^ key), (char) decodeInt(1612, 0x3a085ff0dacd7f90L ^ key)),
                        ExprNode.wrap(builder.refOf(signName)),
                        builder.refOf(decimalDigitsName)
                }),
                stack -> {
                    long seed = 63918360645664L;
                    long throwKey = seed ^ 0x65f58da0698dL;
                    long defaultKey = seed ^ 0x26b44a0dc56eL;
                    Sign sign = (Sign) stack.getOrDefault(
                            (int) (defaultKey >>> 32), (byte) (int) (defaultKey << 32 >>> 56), signName, Sign.PLUS, (int) (defaultKey << 40 >>> 40)
                    );
                    return new NodeEntry(sign, (String) stack.getOrThrow(throwKey, decimalDigitsName));
                },
                defineKey
        );
        TaggedName leadingDigitsName = TaggedName.of(decodeString(1894616850 - 8895, -1894616850 - -18914, (int) key));
        TaggedName trailingDigitsName = TaggedName.of(decodeString(1894616850 - 8864, 1894616850 - (char) -29832, (int) key));
        TaggedName floatName = TaggedName.of(decodeString(1894616850 - 8908, -1894616850 - -(char) -30161, (int) key));
        ExprNode[] floatParts = new ExprNode[2];
        floatParts[0] = ExprNode.wrap(builder.refOf(signName));
        ExprNode[] floatForms = new ExprNode[4];
        ExprNode[] fullForm = new ExprNode[decodeInt(20448, 0x3fc0d15ddfeab620L ^ key)];
        fullForm[0] = builder.pairRef(decimalDigitsName, leadingDigitsName);
        fullForm[1] = CharNode.ofChar((char) decodeInt(5853, 0x83b66b26c386f51L ^ key));
        fullForm[2] = ExprNode.epsilon();
        fullForm[3] = ExprNode.wrap(builder.pairRef(decimalDigitsName, trailingDigitsName));
        fullForm[4] = ExprNode.wrap(builder.refOf(prefixName));
        fullForm[5] = ExprNode.wrap(builder.refOf(floatDoubleName));
        floatForms[0] = ExprNode.sequence(fullForm);
        floatForms[1] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(10277, 0x65d9a118ee8d51e2L ^ key)),
                ExprNode.epsilon(),
                builder.pairRef(decimalDigitsName, trailingDigitsName),
                ExprNode.wrap(builder.refOf(prefixName)),
                ExprNode.wrap(builder.refOf(floatDoubleName))
        });
        floatForms[2] = ExprNode.sequence(new ExprNode[]{
                builder.pairRef(decimalDigitsName, leadingDigitsName),
                builder.refOf(prefixName),
                ExprNode.epsilon(),
                ExprNode.wrap(builder.refOf(floatDoubleName))
        });
        floatForms[3] = ExprNode.sequence(new ExprNode[]{
                builder.pairRef(decimalDigitsName, leadingDigitsName),
                ExprNode.wrap(builder.refOf(prefixName)),
                builder.refOf(floatDoubleName)
        });
        floatParts[1] = ExprNode.alternation(floatForms);
        builder.defineChar(
                (char) cacheKeyA,
                floatName,
                (short) cacheKeyB,
                ExprNode.sequence(floatParts),
                cacheKeyC,
                context -> {
                    long seed = 78220991263659L;
                    long lookupKey = seed ^ 0x71de22f36539L;
                    long defaultKey = seed ^ 0x5bb2534666e5L;
                    int defaultA = (int) (defaultKey >>> 32);
                    int defaultB = (int) (defaultKey << 32 >>> 56);
                    int defaultC = (int) (defaultKey << 40 >>> 40);
                    long templateKey = seed ^ 0x73ba2d0db610L;
                    ObfuscatedStack stack = context.stack();
                    return buildTemplate(
                            ops,
                            templateKey,
                            (Sign) stack.getOrDefault(defaultA, (byte) defaultB, signName, Sign.PLUS, defaultC),
                            (String) stack.getOrNull(lookupKey, leadingDigitsName),
                            (String) stack.getOrNull(lookupKey, trailingDigitsName),
                            (NodeEntry) stack.getOrNull(lookupKey, prefixName),
                            (NumericType) stack.getOrNull(lookupKey, floatDoubleName),
                            context
                    );
                }
        );
        TaggedName hexEscapeShortName = TaggedName.of(decodeString(1894616850 - 8913, 1894616850 - 16284, (int) key));
        builder.register(hexEscapeShortName, new HexEscapeParser(2), registerKey);
        TaggedName hexEscapeMediumName = TaggedName.of(decodeString(1894616850 - 8861, -1894616850 - -27420, (int) key));
        builder.register(hexEscapeMediumName, new HexEscapeParser(4), registerKey);
        TaggedName hexEscapeLongName = TaggedName.of(decodeString(1894616850 - 8896, -1894616850 - -9421, (int) key));
        builder.register(hexEscapeLongName, new HexEscapeParser(decodeInt(677, 0x1c0ecbbcec6b7b5aL ^ key)), registerKey);
        TaggedName namedEscapeName = TaggedName.of(decodeString(1894616850 - 8860, 1894616850 - 22442, (int) key));
        builder.register(namedEscapeName, new RegexArgumentParser(numberPattern, invalidCharResult), registerKey);
        TaggedName escapeName = TaggedName.of(decodeString(1894616850 - 8882, -1894616850 - -12191, (int) key));
        ExprNode[] escapes = new ExprNode[decodeInt(16727, 0x1657778b2e61b883L ^ key)];
        escapes[0] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(20449, 0x7ffd12345f14b60dL ^ key)), ExprNode.ref(escapeName, "")
        });
        escapes[1] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(16690, 0x552a7f71173f38f7L ^ key)), ExprNode.ref(escapeName, " ")
        });
        escapes[2] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(9998, 0x54180bbe4d58def0L ^ key)), ExprNode.ref(escapeName, "\t")
        });
        escapes[3] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(4463, 0x5411a62ba9d3e889L ^ key)), ExprNode.ref(escapeName, "\n")
        });
        escapes[4] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(2058, 0x2d5e51a8b0c671e9L ^ key)), ExprNode.ref(escapeName, "\f")
        });
        escapes[5] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(18538, 0x675321ab745831a6L ^ key)), ExprNode.ref(escapeName, "\r")
        });
        escapes[decodeInt(20448, 0x3fc0d15ddfeab620L ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(11173, 0x170d878a49e4d253L ^ key)), ExprNode.ref(escapeName, "")
        });
        escapes[decodeInt(25799, 0x3092279b3b969d23L ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(28308, 0x1675df66e063975aL ^ key)), ExprNode.ref(escapeName, "")
        });
        escapes[decodeInt(29493, 0x6465e825b3500abfL ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(17404, 0x54c435a45d71ba3fL ^ key)), ExprNode.ref(escapeName, "")
        });
        escapes[decodeInt(18630, 0x684842541d21b119L ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(23352, 0x22df8b6886a122e5L ^ key)), builder.refOf(hexEscapeShortName)
        });
        escapes[decodeInt(28217, 0x3a8264f4ecfb97e3L ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(8441, 0x4633ec2d7b68d97eL ^ key)), builder.refOf(hexEscapeMediumName)
        });
        escapes[decodeInt(4842, 0x139aef8e619eb0fL ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(29920, 0x51bb5c89192f0d0eL ^ key)), builder.refOf(hexEscapeLongName)
        });
        escapes[decodeInt(18824, 0x4bd1365df0e7b068L ^ key)] = ExprNode.sequence(new ExprNode[]{
                CharNode.ofChar((char) decodeInt(15941, 0x4ac36b6372b847afL ^ key)),
                CharNode.ofChar((char) decodeInt(17608, 0x5402d8a374fcbd3fL ^ key)),
                builder.refOf(namedEscapeName),
                CharNode.ofChar((char) decodeInt(4448, 0x4dfb458a11746898L ^ key))
        });
        builder.defineChar(
                (char) cacheKeyA,
                escapeName,
                (short) cacheKeyB,
                ExprNode.alternation(escapes),
                cacheKeyC,
                context -> {
                    long seed = 47194051737133L;
                    long throwKey = seed ^ 0x753b923e4f80L;
                    long anyKey = seed ^ 0x623d94f24287L;
                    long anyMask = anyKey >>> 16;
                    int anyTag = (int) (anyKey << 48 >>> 48);
                    long reportKey = seed ^ 0x2d86697c7d42L;
                    int reportA = (int) (reportKey >>> 32);
                    int reportB = (int) (reportKey << 32 >>> 56);
                    int reportC = (int) (reportKey << 40 >>> 40);
                    boolean flag = ObfuscationFlags.flag;
                    ObfuscatedStack stack = context.stack();
                    String text = (String) stack.getAny(anyMask, (char) anyTag, new TaggedName[]{escapeName});
                    if (!flag) {
                        if (text != null) {
                            return text;
                        }
                        text = (String) stack.getAny(anyMask, (char) anyTag, new TaggedName[]{hexEscapeShortName, hexEscapeMediumName, hexEscapeLongName});
                        if (text != null) {
                            int hexCodePoint = HexFormat.fromHexDigits(text);
                            if (!Character.isValidCodePoint(hexCodePoint)) {
                                context.errors()
                                        .report(
                                                context.position(),
                                                reportA,
                                                MessageExceptionFactory.ofDynamic(
                                                        rangeError,
                                                        String.format(Locale.ROOT, decodeString(-951043920 + -(char) -18321, -951043920 - 18270, (int) seed), hexCodePoint)
                                                ),
                                                (byte) reportB,
                                                reportC
                                        );
                                return null;
                            }
                            return Character.toString(hexCodePoint);
                        }
                        text = (String) stack.getOrThrow(throwKey, namedEscapeName);
                    }

                    int codePoint;
                    try {
                        codePoint = Character.codePointOf(text);
                    } catch (IllegalArgumentException illegalargumentexception) {
                        context.errors().report(context.position(), reportA, invalidCharResult, (byte) reportB, reportC);
                        return null;
                    }
                    return Character.toString(codePoint);
                }
        );
        TaggedName stringCharsName = TaggedName.of(decodeString(1894616850 - 8871, -1894616850 - -18689, (int) key));
        builder.register(stringCharsName, tokenRules, registerKey);
        TaggedName stringPartsName = TaggedName.of(decodeString(1894616850 - 8874, 1894616850 - 30441, (int) key));
        TaggedName stringPartName = TaggedName.of(decodeString(1894616850 - 8877, 1894616850 - 13347, (int) key));
        PairSource partSourceA = builder.define(
                TaggedName.of(decodeString(1894616850 - 8910, 1894616850 - 11422, (int) key)),
                ExprNode.alternation(new ExprNode[]{
                        builder.pairRef(stringCharsName, stringPartName),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(24330, 0x6820d4d0295ea6e1L ^ key)),
                                builder.pairRef(escapeName, stringPartName)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(14239, 0x3fa555dff99bce14L ^ key)),
                                ExprNode.ref(stringPartName, "")
                        })
                }),
                stack -> (String) stack.getOrThrow(0x6c1e13f70316L ^ 0x33c9b9793abbL, stringPartName),
                defineKey
        );
        TaggedName joinedPartsA = TaggedName.of(decodeString(1894616850 - 8893, -1894616850 - -(char) -30187, (int) key));
        builder.define(
                joinedPartsA,
                ExprNode.dependent(partSourceA, stringPartsName),
                stack -> {
                    long seed = 39405794390444L;
                    return joinStrings(seed ^ 0x3d08233b2a39L, (List) stack.getOrThrow(seed ^ 0x7c014aee4801L, stringPartsName));
                },
                defineKey
        );
        PairSource partSourceB = builder.define(
                TaggedName.of(decodeString(1894616850 - 8870, 1894616850 - 23714, (int) key)),
                ExprNode.alternation(new ExprNode[]{
                        builder.pairRef(stringCharsName, stringPartName),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(24330, 0x6820d4d0295ea6e1L ^ key)),
                                builder.pairRef(escapeName, stringPartName)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(19476, 0x4321bf267d0935c4L ^ key)),
                                ExprNode.ref(stringPartName, "")
                        })
                }),
                stack -> (String) stack.getOrThrow(0x6019ebab1dd2L ^ 0x3fce4125247fL, stringPartName),
                defineKey
        );
        TaggedName joinedPartsB = TaggedName.of(decodeString(1894616850 - 8905, -1894616850 - -12753, (int) key));
        builder.define(
                joinedPartsB,
                ExprNode.dependent(partSourceB, stringPartsName),
                stack -> {
                    long seed = 84857589940950L;
                    return joinStrings(seed ^ 0x53f3b1da1943L, (List) stack.getOrThrow(seed ^ 0x12fad80f7b7bL, stringPartsName));
                },
                defineKey
        );
        TaggedName quotedStringName = TaggedName.of(decodeString(1894616850 - 8872, 1894616850 - 30916, (int) key));
        builder.define(
                quotedStringName,
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(14239, 0x3fa555dff99bce14L ^ key)),
                                ExprNode.epsilon(),
                                ExprNode.wrap(builder.pairRef(joinedPartsB, stringPartName)),
                                CharNode.ofChar((char) decodeInt(14239, 0x3fa555dff99bce14L ^ key))
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(19476, 0x4321bf267d0935c4L ^ key)),
                                ExprNode.wrap(builder.pairRef(joinedPartsA, stringPartName)),
                                CharNode.ofChar((char) decodeInt(19476, 0x4321bf267d0935c4L ^ key))
                        })
                }),
                stack -> (String) stack.getOrThrow(0x755b3c0a8a6L ^ 0x5882194e910bL, stringPartName),
                defineKey
        );
        TaggedName identifierName = TaggedName.of(decodeString(1894616850 - 8879, -1894616850 - -18706, (int) key));
        builder.register(identifierName, new IdentifierParser(1, mapResult), registerKey);
        TaggedName valueName = TaggedName.of(decodeString(1894616850 - 8873, -1894616850 - -9437, (int) key));
        TaggedName argumentsName = TaggedName.of(decodeString(1894616850 - 8886, -1894616850 - -14490, (int) key));
        builder.define(
                argumentsName,
                ExprNode.separatedBy(
                        builder.listRef(valueName), argumentsName,
                        CharNode.ofChar((char) decodeInt(28742, 0x6e4d504b514e0989L ^ key))
                ),
                stack -> (List) stack.getOrThrow(0x5399b2262c5fL ^ 0xc4e18a815f2L, argumentsName),
                defineKey
        );
        TaggedName functionName = TaggedName.of(decodeString(1894616850 - 8884, 1894616850 - (char) -30336, (int) key));
        builder.defineChar(
                (char) cacheKeyA,
                functionName,
                (short) cacheKeyB,
                ExprNode.sequence(new ExprNode[]{
                        builder.refOf(identifierName),
                        ExprNode.wrap(ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(8469, 0x5f64a0a03fb758e5L ^ key)),
                                builder.refOf(argumentsName),
                                CharNode.ofChar((char) decodeInt(24160, 0x75aef457c6922794L ^ key))
                        }))
                }),
                cacheKeyC,
                context -> {
                    long seed = 28680413893249L;
                    long nameKey = seed ^ 0x45c2076feb2cL;
                    long parseKey = seed ^ 0x31279b801580L;
                    long argumentsKey = seed ^ 0x2cefb1774413L;
                    long charKey = seed ^ 0x1582d6b27cdeL;
                    long suggestKey = seed ^ 0x27cdf5152602L;
                    long reportKey = seed ^ 0x1d7ffc2dd9eeL;
                    int reportA = (int) (reportKey >>> 32);
                    int reportB = (int) (reportKey << 32 >>> 56);
                    int reportC = (int) (reportKey << 40 >>> 40);
                    boolean flag = ObfuscationFlags.flag;
                    ObfuscatedStack stack = context.stack();
                    String name = (String) stack.getOrThrow(nameKey, identifierName);
                    if (flag) {
                        return null;
                    }
                    if (!name.isEmpty() && matchesNumericChar(name.charAt(0), charKey)) {
                        List arguments = (List) stack.getOrNull(argumentsKey, argumentsName);
                        if (arguments != null) {
                            VersionedName signature = new VersionedName(name, arguments.size());
                            ObjectParser parser = (ObjectParser) ParserRegistry.SUGGESTION_MAP.get(signature);
                            if (parser == null) {
                                context.errors().report(context.position(), reportA, MessageExceptionFactory.ofDynamic(formatError, signature.toString()), (byte) reportB, reportC);
                                return null;
                            }
                            return parser.parse(ops, arguments, context, parseKey);
                        }
                        if (name.equalsIgnoreCase(decodeString(1377676770 + 30490, -1377676770 + -(char) -20967, (int) seed))) {
                            return truthy;
                        }
                        if (name.equalsIgnoreCase(decodeString(1377676770 + 30440, 1377676770 + 28048, (int) seed))) {
                            return falsy;
                        }
                        if (name.equalsIgnoreCase(decodeString(1377676770 + 30451, 1377676770 + 27140, (int) seed))) {
                            return Objects.requireNonNullElseGet(ops.empty(), () -> matchesCreated ? ParseNode.EMPTY : createdString);
                        }
                        return ops.createString(name);
                    }
                    context.errors().reportWithSuggestions(suggestKey, context.position(), ParserRegistry.SUGGESTIONS, listResult);
                    return null;
                }
        );
        TaggedName keyName = TaggedName.of(decodeString(1894616850 - 8904, -1894616850 - -25172, (int) key));
        builder.define(
                keyName,
                ExprNode.alternation(new ExprNode[]{builder.refOf(quotedStringName), builder.refOf(identifierName)}),
                stack -> (String) stack.getFirstOf(new TaggedName[]{quotedStringName, identifierName}, 0x2f56daeca713L ^ 0x593314d1209aL),
                defineKey
        );
        PairSource entrySource = builder.defineChar(
                (char) cacheKeyA,
                TaggedName.of(decodeString(1894616850 - 8869, 1894616850 - (char) -30850, (int) key)),
                (short) cacheKeyB,
                ExprNode.sequence(new ExprNode[]{
                        builder.refOf(keyName),
                        CharNode.ofChar((char) decodeInt(24241, 0x25cd22a1c951a77cL ^ key)),
                        builder.refOf(valueName)
                }),
                cacheKeyC,
                context -> {
                    long seed = 28129329205673L;
                    long throwKey = seed ^ 0x4642f422e804L;
                    long reportKey = seed ^ 0x1eff0f60dac6L;
                    int reportA = (int) (reportKey >>> 32);
                    int reportB = (int) (reportKey << 32 >>> 56);
                    int reportC = (int) (reportKey << 40 >>> 40);
                    boolean flag = ObfuscationFlags.flag;
                    ObfuscatedStack stack = context.stack();
                    String entryKey = (String) stack.getOrThrow(throwKey, keyName);
                    Object entryValue = entryKey;
                    if (!flag) {
                        if (entryKey.isEmpty()) {
                            context.errors().report(context.position(), reportA, shortResult, (byte) reportB, reportC);
                            return null;
                        }
                        entryValue = stack.getOrThrow(throwKey, valueName);
                    }
                    return Map.entry(entryKey, entryValue);
                }
        );
        TaggedName entriesName = TaggedName.of(decodeString(1894616850 - 8907, 1894616850 - 23031, (int) key));
        builder.define(
                entriesName,
                ExprNode.separatedBy(entrySource, entriesName, CharNode.ofChar((char) decodeInt(7286, 0xf4a3cea04fe65a4L ^ key))),
                stack -> (List) stack.getOrThrow(0x22e5f7c69a93L ^ 0x7d325d48a33eL, entriesName),
                defineKey
        );
        TaggedName mapName = TaggedName.of(decodeString(1894616850 - 8876, -1894616850 - -29432, (int) key));
        builder.define(
                mapName,
                ExprNode.sequence(new ExprNode[]{
                        CharNode.ofChar((char) decodeInt(1674, 0x62c2549b6367ff5bL ^ key)),
                        ObfuscatedStack.increaseDepth(),
                        builder.refOf(entriesName),
                        ObfuscatedStack.decreaseDepth(),
                        CharNode.ofChar((char) decodeInt(1608, 0x7954236bdd587f82L ^ key))
                }),
                stack -> {
                    long entriesKey = 0x5e38a2f05f7bL ^ 0x1ef087e66d6L;
                    boolean flag = ObfuscationFlags.flag;
                    List entries = (List) stack.getOrThrow(entriesKey, entriesName);
                    int expectedSize = entries.isEmpty() ? 1 : 0;
                    if (!flag) {
                        if (expectedSize != 0) {
                            return emptyMap;
                        }
                        expectedSize = entries.size();
                    }
                    ImmutableMap.Builder mapBuilder = ImmutableMap.builderWithExpectedSize(expectedSize);
                    for (Map.Entry entry : (List<Map.Entry>) entries) {
                        Object result = mapBuilder.put(ops.createString((String) entry.getKey()), entry.getValue());
                        if (flag) {
                            return result;
                        }
                    }
                    return ops.createMap(mapBuilder.buildKeepingLast());
                },
                defineKey
        );
        TaggedName valueListName = TaggedName.of(decodeString(1894616850 - 8894, 1894616850 - 10294, (int) key));
        builder.define(
                valueListName,
                ExprNode.separatedBy(builder.listRef(valueName), valueListName, CharNode.ofChar((char) decodeInt(7286, 0xf4a3cea04fe65a4L ^ key))),
                stack -> (List) stack.getOrThrow(0x36f89e20a561L ^ 0x692f34ae9cccL, valueListName),
                defineKey
        );
        TaggedName arrayTypeName = TaggedName.of(decodeString(1894616850 - 8867, 1894616850 - 31139, (int) key));
        builder.define(
                arrayTypeName,
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(7224, 0x516503d3e24365e3L ^ key)),
                                ExprNode.ref(arrayTypeName, IntegerKind.BYTE)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(18942, 0x772f43c55fedb029L ^ key)),
                                ExprNode.ref(arrayTypeName, IntegerKind.LONG)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                CharNode.ofChar((char) decodeInt(1969, 0x4cbaa5673319fe3eL ^ key)),
                                ExprNode.ref(arrayTypeName, IntegerKind.INT)
                        })
                }),
                stack -> (IntegerKind) stack.getOrThrow(0x7d0aae2d1fa8L ^ 0x22dd04a32605L, arrayTypeName),
                defineKey
        );
        TaggedName arrayElementsName = TaggedName.of(decodeString(1894616850 - 8892, -1894616850 - -9594, (int) key));
        builder.define(
                arrayElementsName,
                ExprNode.separatedBy(integerSource, arrayElementsName, CharNode.ofChar((char) decodeInt(7286, 0xf4a3cea04fe65a4L ^ key))),
                stack -> (List) stack.getOrThrow(0x2872ebb8bcceL ^ 0x77a541368563L, arrayElementsName),
                defineKey
        );
        TaggedName listName = TaggedName.of(decodeString(1894616850 - 8880, -1894616850 - -23407, (int) key));
        builder.defineChar(
                (char) cacheKeyA,
                listName,
                (short) cacheKeyB,
                ExprNode.sequence(new ExprNode[]{
                        CharNode.ofChar((char) decodeInt(15339, 0x67ab0cc5454d4220L ^ key)),
                        ObfuscatedStack.increaseDepth(),
                        ExprNode.alternation(new ExprNode[]{
                                ExprNode.sequence(new ExprNode[]{
                                        builder.refOf(arrayTypeName),
                                        CharNode.ofChar((char) decodeInt(31818, 0x1fc633df8c7305b7L ^ key)),
                                        builder.refOf(arrayElementsName)
                                }),
                                builder.refOf(valueListName)
                        }),
                        ObfuscatedStack.decreaseDepth(),
                        CharNode.ofChar((char) decodeInt(25488, 0x39ae0223eadc9a58L ^ key))
                }),
                cacheKeyC,
                context -> {
                    long seed = 36213312095886L;
                    long throwKey = seed ^ 0x7f383b14bf23L;
                    long parseKey = seed ^ 0x4ac99450414eL;
                    long lookupKey = seed ^ 0x16158d0c101cL;
                    ObfuscatedStack stack = context.stack();
                    boolean flag = ObfuscationFlags.flag;
                    IntegerKind kind = (IntegerKind) stack.getOrNull(lookupKey, arrayTypeName);
                    Object elements = kind;
                    if (!flag) {
                        if (kind != null) {
                            List arrayElements = (List) stack.getOrThrow(throwKey, arrayElementsName);
                            if (arrayElements.isEmpty()) {
                                return kind.parseEmpty(ops);
                            }
                            return kind.parseList(ops, arrayElements, parseKey, context);
                        }
                        elements = stack.getOrThrow(throwKey, valueListName);
                    }
                    List values = (List) elements;
                    if (flag) {
                        return values;
                    }
                    if (values.isEmpty()) {
                        return emptyList;
                    }
                    return ops.createList(values.stream());
                }
        );
        PairSource valueSource = builder.defineChar(
                (char) cacheKeyA,
                valueName,
                (short) cacheKeyB,
                ExprNode.alternation(new ExprNode[]{
                        ExprNode.sequence(new ExprNode[]{
                                ExprNode.charOf(charFilter),
                                ExprNode.alternation(new ExprNode[]{
                                        builder.pairRef(floatName, valueName),
                                        builder.refOf(integerName)
                                })
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                ExprNode.charOf(CharNode.ofRange((char) decodeInt(14239, 0x3fa555dff99bce14L ^ key), (char) decodeInt(19476, 0x4321bf267d0935c4L ^ key))),
                                ExprNode.epsilon(),
                                builder.refOf(quotedStringName)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                ExprNode.charOf(CharNode.ofChar((char) decodeInt(1674, 0x62c2549b6367ff5bL ^ key))),
                                ExprNode.epsilon(),
                                builder.pairRef(mapName, valueName)
                        }),
                        ExprNode.sequence(new ExprNode[]{
                                ExprNode.charOf(CharNode.ofChar((char) decodeInt(7440, 0x55eb429cf14664d4L ^ key))),
                                ExprNode.epsilon(),
                                builder.pairRef(listName, valueName)
                        }),
                        builder.pairRef(functionName, valueName)
                }),
                cacheKeyC,
                context -> {
                    long seed = 20208129335222L;
                    long throwKey = seed ^ 0x4db6b8d0e61bL;
                    long lookupKey = seed ^ 0x249b0ec84924L;
                    ObfuscatedStack stack = context.stack();
                    boolean flag = ObfuscationFlags.flag;
                    String quoted = (String) stack.getOrNull(lookupKey, quotedStringName);
                    Object found = quoted;
                    if (!flag) {
                        if (quoted != null) {
                            return ops.createString(quoted);
                        }
                        found = stack.getOrNull(lookupKey, integerName);
                    }
                    NumberArgument number = (NumberArgument) found;
                    if (flag) {
                        return number;
                    }
                    if (number != null) {
                        return number.toValue(ops, context);
                    }
                    return stack.getOrThrow(throwKey, valueName);
                }
        );
        return new ParsedTemplate(builder, valueSource);
    }

    private static String decodeString(int index, int key, int salt) {
        int slot = (index ^ salt ^ 0xfffff64b) & 0xffff;
        if (stringCache[slot] == null) {
            char[] chars = stringTable[slot].toCharArray();
            int j2;
            switch (chars[0] & 255) {
                case 0:
                    j2 = 33;
                    break;
                case 1:
                    j2 = 155;
                    break;
                case 2:
                    j2 = 1;
                    break;
                case 3:
                    j2 = 114;
                    break;
                case 4:
                    j2 = 245;
                    break;
                case 5:
                    j2 = 71;
                    break;
                case 6:
                    j2 = 99;
                    break;
                case 7:
                    j2 = 239;
                    break;
                case 8:
                    j2 = 176;
                    break;
                case 9:
                    j2 = 159;
                    break;
                case 10:
                    j2 = 87;
                    break;
                case 11:
                    j2 = 97;
                    break;
                case 12:
                    j2 = 10;
                    break;
                case 13:
                    j2 = 227;
                    break;
                case 14:
                    j2 = 182;
                    break;
                case 15:
                    j2 = 200;
                    break;
                case 16:
                    j2 = 246;
                    break;
                case 17:
                    j2 = 62;
                    break;
                case 18:
                    j2 = 116;
                    break;
                case 19:
                    j2 = 119;
                    break;
                case 20:
                    j2 = 55;
                    break;
                case 21:
                    j2 = 191;
                    break;
                case 22:
                    j2 = 236;
                    break;
                case 23:
                    j2 = 82;
                    break;
                case 24:
                    j2 = 149;
                    break;
                case 25:
                    j2 = 59;
                    break;
                case 26:
                    j2 = 203;
                    break;
                case 27:
                    j2 = 118;
                    break;
                case 28:
                    j2 = 254;
                    break;
                case 29:
                    j2 = 38;
                    break;
                case 30:
                    j2 = 58;
                    break;
                case 31:
                    j2 = 248;
                    break;
                case 32:
                    j2 = 94;
                    break;
                case 33:
                    j2 = 50;
                    break;
                case 34:
                    j2 = 181;
                    break;
                case 35:
                    j2 = 197;
                    break;
                case 36:
                    j2 = 160;
                    break;
                case 37:
                    j2 = 167;
                    break;
                case 38:
                    j2 = 188;
                    break;
                case 39:
                    j2 = 226;
                    break;
                case 40:
                    j2 = 224;
                    break;
                case 41:
                    j2 = 130;
                    break;
                case 42:
                    j2 = 72;
                    break;
                case 43:
                    j2 = 201;
                    break;
                case 44:
                    j2 = 91;
                    break;
                case 45:
                    j2 = 110;
                    break;
                case 46:
                    j2 = 16;
                    break;
                case 47:
                    j2 = 140;
                    break;
                case 48:
                    j2 = 64;
                    break;
                case 49:
                    j2 = 27;
                    break;
                case 50:
                    j2 = 166;
                    break;
                case 51:
                    j2 = 32;
                    break;
                case 52:
                    j2 = 56;
                    break;
                case 53:
                    j2 = 67;
                    break;
                case 54:
                    j2 = 81;
                    break;
                case 55:
                    j2 = 241;
                    break;
                case 56:
                    j2 = 190;
                    break;
                case 57:
                    j2 = 95;
                    break;
                case 58:
                    j2 = 220;
                    break;
                case 59:
                    j2 = 202;
                    break;
                case 60:
                    j2 = 123;
                    break;
                case 61:
                    j2 = 193;
                    break;
                case 62:
                    j2 = 136;
                    break;
                case 63:
                    j2 = 150;
                    break;
                case 64:
                    j2 = 169;
                    break;
                case 65:
                    j2 = 194;
                    break;
                case 66:
                    j2 = 57;
                    break;
                case 67:
                    j2 = 47;
                    break;
                case 68:
                    j2 = 143;
                    break;
                case 69:
                    j2 = 173;
                    break;
                case 70:
                    j2 = 12;
                    break;
                case 71:
                    j2 = 73;
                    break;
                case 72:
                    j2 = 198;
                    break;
                case 73:
                    j2 = 79;
                    break;
                case 74:
                    j2 = 233;
                    break;
                case 75:
                    j2 = 100;
                    break;
                case 76:
                    j2 = 111;
                    break;
                case 77:
                    j2 = 244;
                    break;
                case 78:
                    j2 = 132;
                    break;
                case 79:
                    j2 = 213;
                    break;
                case 80:
                    j2 = 192;
                    break;
                case 81:
                    j2 = 196;
                    break;
                case 82:
                    j2 = 122;
                    break;
                case 83:
                    j2 = 42;
                    break;
                case 84:
                    j2 = 77;
                    break;
                case 85:
                    j2 = 126;
                    break;
                case 86:
                    j2 = 144;
                    break;
                case 87:
                    j2 = 165;
                    break;
                case 88:
                    j2 = 35;
                    break;
                case 89:
                    j2 = 26;
                    break;
                case 90:
                    j2 = 242;
                    break;
                case 91:
                    j2 = 9;
                    break;
                case 92:
                    j2 = 252;
                    break;
                case 93:
                    j2 = 19;
                    break;
                case 94:
                    j2 = 247;
                    break;
                case 95:
                    j2 = 102;
                    break;
                case 96:
                    j2 = 113;
                    break;
                case 97:
                    j2 = 158;
                    break;
                case 98:
                    j2 = 3;
                    break;
                case 99:
                    j2 = 31;
                    break;
                case 100:
                    j2 = 41;
                    break;
                case 101:
                    j2 = 78;
                    break;
                case 102:
                    j2 = 7;
                    break;
                case 103:
                    j2 = 131;
                    break;
                case 104:
                    j2 = 141;
                    break;
                case 105:
                    j2 = 253;
                    break;
                case 106:
                    j2 = 174;
                    break;
                case 107:
                    j2 = 125;
                    break;
                case 108:
                    j2 = 127;
                    break;
                case 109:
                    j2 = 184;
                    break;
                case 110:
                    j2 = 61;
                    break;
                case 111:
                    j2 = 103;
                    break;
                case 112:
                    j2 = 147;
                    break;
                case 113:
                    j2 = 231;
                    break;
                case 114:
                    j2 = 83;
                    break;
                case 115:
                    j2 = 65;
                    break;
                case 116:
                    j2 = 112;
                    break;
                case 117:
                    j2 = 39;
                    break;
                case 118:
                    j2 = 229;
                    break;
                case 119:
                    j2 = 84;
                    break;
                case 120:
                    j2 = 88;
                    break;
                case 121:
                    j2 = 145;
                    break;
                case 122:
                    j2 = 6;
                    break;
                case 123:
                    j2 = 30;
                    break;
                case 124:
                    j2 = 68;
                    break;
                case 125:
                    j2 = 219;
                    break;
                case 126:
                    j2 = 53;
                    break;
                case 127:
                    j2 = 164;
                    break;
                case 128:
                    j2 = 23;
                    break;
                case 129:
                    j2 = 210;
                    break;
                case 130:
                    j2 = 92;
                    break;
                case 131:
                    j2 = 161;
                    break;
                case 132:
                    j2 = 105;
                    break;
                case 133:
                    j2 = 208;
                    break;
                case 134:
                    j2 = 142;
                    break;
                case 135:
                    j2 = 172;
                    break;
                case 136:
                    j2 = 157;
                    break;
                case 137:
                    j2 = 4;
                    break;
                case 138:
                    j2 = 11;
                    break;
                case 139:
                    j2 = 185;
                    break;
                case 140:
                    j2 = 189;
                    break;
                case 141:
                    j2 = 243;
                    break;
                case 142:
                    j2 = 199;
                    break;
                case 143:
                    j2 = 217;
                    break;
                case 144:
                    j2 = 179;
                    break;
                case 145:
                    j2 = 153;
                    break;
                case 146:
                    j2 = 54;
                    break;
                case 147:
                    j2 = 51;
                    break;
                case 148:
                    j2 = 37;
                    break;
                case 149:
                    j2 = 221;
                    break;
                case 150:
                    j2 = 2;
                    break;
                case 151:
                    j2 = 90;
                    break;
                case 152:
                    j2 = 96;
                    break;
                case 153:
                    j2 = 195;
                    break;
                case 154:
                    j2 = 115;
                    break;
                case 155:
                    j2 = 223;
                    break;
                case 156:
                    j2 = 86;
                    break;
                case 157:
                    j2 = 25;
                    break;
                case 158:
                    j2 = 17;
                    break;
                case 159:
                    j2 = 215;
                    break;
                case 160:
                    j2 = 14;
                    break;
                case 161:
                    j2 = 89;
                    break;
                case 162:
                    j2 = 85;
                    break;
                case 163:
                    j2 = 237;
                    break;
                case 164:
                    j2 = 40;
                    break;
                case 165:
                    j2 = 238;
                    break;
                case 166:
                    j2 = 104;
                    break;
                case 167:
                    j2 = 74;
                    break;
                case 168:
                    j2 = 151;
                    break;
                case 169:
                    j2 = 43;
                    break;
                case 170:
                    j2 = 163;
                    break;
                case 171:
                    j2 = 212;
                    break;
                case 172:
                    j2 = 66;
                    break;
                case 173:
                    j2 = 171;
                    break;
                case 174:
                    j2 = 137;
                    break;
                case 175:
                    j2 = 121;
                    break;
                case 176:
                    j2 = 211;
                    break;
                case 177:
                    j2 = 8;
                    break;
                case 178:
                    j2 = 175;
                    break;
                case 179:
                    j2 = 108;
                    break;
                case 180:
                    j2 = 146;
                    break;
                case 181:
                    j2 = 250;
                    break;
                case 182:
                    j2 = 13;
                    break;
                case 183:
                    j2 = 60;
                    break;
                case 184:
                    j2 = 162;
                    break;
                case 185:
                    j2 = 228;
                    break;
                case 186:
                    j2 = 120;
                    break;
                case 187:
                    j2 = 139;
                    break;
                case 188:
                    j2 = 249;
                    break;
                case 189:
                    j2 = 138;
                    break;
                case 190:
                    j2 = 117;
                    break;
                case 191:
                    j2 = 135;
                    break;
                case 192:
                    j2 = 225;
                    break;
                case 193:
                    j2 = 109;
                    break;
                case 194:
                    j2 = 63;
                    break;
                case 195:
                    j2 = 170;
                    break;
                case 196:
                    j2 = 186;
                    break;
                case 197:
                    j2 = 152;
                    break;
                case 198:
                    j2 = 128;
                    break;
                case 199:
                    j2 = 178;
                    break;
                case 200:
                    j2 = 93;
                    break;
                case 201:
                    j2 = 80;
                    break;
                case 202:
                    j2 = 156;
                    break;
                case 203:
                    j2 = 46;
                    break;
                case 204:
                    j2 = 234;
                    break;
                case 205:
                    j2 = 187;
                    break;
                case 206:
                    j2 = 205;
                    break;
                case 207:
                    j2 = 207;
                    break;
                case 208:
                    j2 = 251;
                    break;
                case 209:
                    j2 = 5;
                    break;
                case 210:
                    j2 = 148;
                    break;
                case 211:
                    j2 = 180;
                    break;
                case 212:
                    j2 = 24;
                    break;
                case 213:
                    j2 = 255;
                    break;
                case 214:
                    j2 = 206;
                    break;
                case 215:
                    j2 = 34;
                    break;
                case 216:
                    j2 = 45;
                    break;
                case 217:
                    j2 = 177;
                    break;
                case 218:
                    j2 = 183;
                    break;
                case 219:
                    j2 = 75;
                    break;
                case 220:
                    j2 = 52;
                    break;
                case 221:
                    j2 = 98;
                    break;
                case 222:
                    j2 = 134;
                    break;
                case 223:
                    j2 = 235;
                    break;
                case 224:
                    j2 = 129;
                    break;
                case 225:
                    j2 = 36;
                    break;
                case 226:
                    j2 = 76;
                    break;
                case 227:
                    j2 = 49;
                    break;
                case 228:
                    j2 = 218;
                    break;
                case 229:
                    j2 = 15;
                    break;
                case 230:
                    j2 = 133;
                    break;
                case 231:
                    j2 = 107;
                    break;
                case 232:
                    j2 = 44;
                    break;
                case 233:
                    j2 = 101;
                    break;
                case 234:
                    j2 = 232;
                    break;
                case 235:
                    j2 = 48;
                    break;
                case 236:
                    j2 = 70;
                    break;
                case 237:
                    j2 = 214;
                    break;
                case 238:
                    j2 = 209;
                    break;
                case 239:
                    j2 = 22;
                    break;
                case 240:
                    j2 = 21;
                    break;
                case 241:
                    j2 = 154;
                    break;
                case 242:
                    j2 = 69;
                    break;
                case 243:
                    j2 = 0;
                    break;
                case 244:
                    j2 = 240;
                    break;
                case 245:
                    j2 = 222;
                    break;
                case 246:
                    j2 = 28;
                    break;
                case 247:
                    j2 = 29;
                    break;
                case 248:
                    j2 = 216;
                    break;
                case 249:
                    j2 = 124;
                    break;
                case 250:
                    j2 = 168;
                    break;
                case 251:
                    j2 = 230;
                    break;
                case 252:
                    j2 = 18;
                    break;
                case 253:
                    j2 = 106;
                    break;
                case 254:
                    j2 = 20;
                    break;
                default:
                    j2 = 204;
                    break;
            }
            int mixed = key ^ salt;
            int evenKey = (mixed & 0xff) - j2;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - j2;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            stringCache[slot] = new String(chars).intern();
        }

        return stringCache[slot];
    }

    private static int decodeInt(int index, long key) {
        int slot = index ^ (int) (key & 0x7fffL) ^ 0x63e2;
        if (integerCache[slot] == null) {
            integerCache[slot] = (int) (longTable[slot] ^ key);
        }
        return integerCache[slot];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int switchSite(NumericType value, int restartIndex) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(switchHandle(), MethodHandles.lookup(), "enumSwitch", switchType(), "FLOAT", "DOUBLE"), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            return (int) target.invokeExact((NumericType) value, (int) restartIndex);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle switchHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(SwitchBootstraps.class, "enumSwitch", lookupType());
                linked = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType switchType() {
        Class<?>[] parameters = new Class[]{NumericType.class, Integer.TYPE};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n, Object cell, LinkageError error) {
            CallSiteLinkage callSiteLinkage = new CallSiteLinkage(cell, error);
            cells.compareAndSet(n, null, callSiteLinkage);
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            cells = new AtomicReferenceArray<>(2);
        }
    }
}
