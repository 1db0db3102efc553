package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Map;

class ParserRegistry
{
    static final MessageExceptionFactory stringParser;
    static final MessageExceptionFactory intParser;
    public static final String KEY_PREFIX;
    public static final String KEY_SUFFIX;
    public static final String KEY_SEPARATOR;
    public static final Map SUGGESTION_MAP;
    public static final StreamSource DEFAULT_PARSER;
    
    static {
        final long seed = 24487936076506L;
        final long flagsKey = seed ^ 0x528C1171FC0FL;
        final long mark = seed ^ 0xD09B3ECE01L;
        final int modFlags = (int)(mark >>> 48);
        final String[] strings = new String[7];
        int count = 0;
        // each encoded text holds XOR-masked segments; every segment after the first is preceded by its length
        String encoded = "";
        int length = "".length();
        char segmentLength = '\u0004';
        int offset = 0;
        boolean lastPart = false;
        while (true) {
            final char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                final int key;
                switch (i % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 16;
                        break;
                    default:
                        key = 24;
                        break;
                }
                chars[i] ^= key;
            }
            strings[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset < length) {
                segmentLength = encoded.charAt(offset);
                ++offset;
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = "".length();
            segmentLength = '&';
            offset = 0;
            lastPart = true;
        }
        KEY_SUFFIX = strings[2];
        KEY_SEPARATOR = strings[3];
        KEY_PREFIX = strings[1];
        stringParser = MessageExceptionFactory.of(new MessageHolder(new Flags(flagsKey, strings[4], new String[0])));
        intParser = MessageExceptionFactory.of(new MessageHolder(new Flags(flagsKey, strings[5], new String[0])));
        SUGGESTION_MAP = Map.of(new VersionedName(strings[0], 1), new IntSuggestions(), new VersionedName(strings[6], 1), new WordSuggestions());
        DEFAULT_PARSER = new CharParser((char)modFlags, (int)(mark << 16 >>> 32), (short)(int)(mark << 48 >>> 48));
    }
}
