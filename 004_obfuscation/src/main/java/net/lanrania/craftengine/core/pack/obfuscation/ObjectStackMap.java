package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

// Stack of key/value frames. Every frame starts with the marker, whose value slot holds the index of the previous frame's marker.
final class ObjectStackMap {
    private static final int NOT_FOUND = -1;
    private static final Object marker;
    private static final int CACHED_CONSTANT;
    // key at even indices, value at the following odd index
    private Object[] entries;
    private int top;
    private int base;
    int count;
    static final boolean assertionsDisabled;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    private static final long[] seedLongs;
    private static final Integer[] cachedInts;

    static {
        try {
            final String[] strings = new String[3];
            int stored = 0;
            final String data = "";
            final int dataLength = "".length();
            char chunkLength = '\u000f';
            int offset = -1;
            while (true) {
                offset++;
                final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                int index = 0;
                do {
                    final int mask;
                    switch (index % 7) {
                        case 0: mask = 74; break;
                        case 1: mask = 96; break;
                        case 2: mask = 1; break;
                        case 3: mask = 91; break;
                        case 4: mask = 11; break;
                        case 5: mask = 39; break;
                        default: mask = 126; break;
                    }
                    chars[index] = (char) (chars[index] ^ mask);
                    index++;
                } while (index < chars.length);
                strings[stored++] = new String(chars).intern();
                offset += chunkLength;
                if (offset >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            encodedStrings = strings;
            decodedStrings = new String[3];
            final long key = 41992955186720L;
            final long[] longs = new long[5];
            int slot = 0;
            // the packed longs come in two segments
            String longData = "";
            int longDataLength = "".length();
            int position = 0;
            do {
                final byte[] bytes = longData.substring(position, position + 8).getBytes("");
                position += 8;
                longs[slot++] = ((bytes[0] & 0xFFL) << 56 | (bytes[1] & 0xFFL) << 48 | (bytes[2] & 0xFFL) << 40
                        | (bytes[3] & 0xFFL) << 32 | (bytes[4] & 0xFFL) << 24 | (bytes[5] & 0xFFL) << 16
                        | (bytes[6] & 0xFFL) << 8 | bytes[7] & 0xFFL) ^ key;
            } while (position < longDataLength);
            longData = "";
            longDataLength = "".length();
            position = 0;
            do {
                final byte[] bytes = longData.substring(position, position + 8).getBytes("");
                position += 8;
                longs[slot++] = ((bytes[0] & 0xFFL) << 56 | (bytes[1] & 0xFFL) << 48 | (bytes[2] & 0xFFL) << 40
                        | (bytes[3] & 0xFFL) << 32 | (bytes[4] & 0xFFL) << 24 | (bytes[5] & 0xFFL) << 16
                        | (bytes[6] & 0xFFL) << 8 | bytes[7] & 0xFFL) ^ key;
            } while (position < longDataLength);
            seedLongs = longs;
            cachedInts = new Integer[5];
            CACHED_CONSTANT = decodeInt(16627, key ^ 0x68FD7FFCC309ED94L);
            assertionsDisabled = !ObjectStackMap.class.desiredAssertionStatus();
            marker = new ScopeMarker();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ObjectStackMap(final long n) {
        this.entries = new Object[decodeInt(24335, 0x478087C792ADD099L ^ n)];
        this.top = 0;
        this.base = 0;
        this.entries[0] = ObjectStackMap.marker;
        this.entries[1] = null;
    }

    private int indexOf(final ListKey listKey, final long n) {
        final boolean debug = DebugFlags.enabled;
        int i = this.top;

        while (i > this.base) {
            final Object object = this.entries[i];

            if (debug) {
                if (n > 0L) {
                    return assertionsDisabled ? 1 : 0;
                }
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
            } else if (!assertionsDisabled && n >= 0L && !(object instanceof ListKey)) {
                throw new AssertionError();
            }

            if (object == listKey) {
                return i + 1;
            }

            i += -2;

            if (debug) break;
        }

        return NOT_FOUND;
    }

    public int indexOfAny(final long n, final ListKey[] array) {
        final boolean debug = DebugFlags.enabled;
        int j = this.top;

        while (j > this.base) {
            final Object object = this.entries[j];

            if (debug) {
                return assertionsDisabled ? 1 : 0;
            }

            if (!assertionsDisabled && !(object instanceof ListKey)) {
                throw new AssertionError();
            }

            for (final ListKey listKey : array) {
                // a non-positive key never gets past this point
                while (n <= 0L) {
                }

                if (listKey == object) {
                    return j + 1;
                }
            }

            j += -2;

            // a negative key never gets past this point
            while (n < 0L) {
            }
        }

        return NOT_FOUND;
    }

    private void ensureCapacity(final long n, final int n2) {
        final long n3 = n ^ 0x3F6AE4D52609L;
        final long n4 = n ^ 0x8E32B01999AL;
        final int i = (int) (n4 >>> 32);
        final int j = (int) (n4 << 32 >>> 32);
        final boolean debug = DebugFlags.enabled;
        final int length = this.entries.length;
        final int required = this.top + 1 + n2 * 2;

        if (debug) {
            if (required == 0) {
                throw new AssertionError();
            }
            return;
        }

        if (required >= length) {
            final Object[] entries = new Object[ArrayCapacity.growCapacity(length, required + 1, i, j)];
            System.arraycopy(this.entries, 0, entries, 0, length);
            this.entries = entries;
        }

        if (!assertionsDisabled && (n < 0L || !this.isMarkerOk(n3))) {
            throw new AssertionError();
        }
    }

    private void pushEntry() {
        this.top += 2;
        this.entries[this.top] = ObjectStackMap.marker;
        this.entries[1 + this.top] = this.base;
        this.base = this.top;
    }

    public void putChar(final long n, final char c) {
        final long n2 = n << 16 | (long) c << 48 >>> 48;
        final long n3 = n2 ^ 0x21650246B61BL;
        final long n4 = n2 ^ 0x1E0FE6939012L;
        final boolean debug = DebugFlags.enabled;
        this.ensureCapacity(n4, 1);
        this.pushEntry();

        if (!assertionsDisabled && (debug || !this.isMarkerOk(n3))) {
            throw new AssertionError();
        }
    }

    private int getLink(final int n) {
        return (Integer) this.entries[n + 1];
    }

    public void pop(final long n) {
        final long n2 = n ^ 0x42A7200FBAC4L;
        final boolean debug = DebugFlags.enabled;

        if (debug) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }

        if (!assertionsDisabled) {
            if (n < 0L) {
                // a negative key leaves the frame in place
                if (this.base == 0 && !this.isMarkerOk(n2)) {
                    throw new AssertionError();
                }
                return;
            }
            if (this.base == 0) {
                throw new AssertionError();
            }
        }

        this.top = this.base - 2;
        this.base = this.getLink(this.base);

        if (!assertionsDisabled && (n == 0L || !this.isMarkerOk(n2))) {
            throw new AssertionError();
        }
    }

    public void insertAt(final int n, final long n2) {
        final long n3 = (long) n << 32 | n2 << 32 >>> 32;
        final long n4 = n3 ^ 0x1B42526F83BL;
        final long n5 = n3 ^ 0x3EDEC1F3DE32L;
        final boolean debug = DebugFlags.enabled;
        final int i = this.base;
        final int j = (this.top - this.base) / 2;

        this.ensureCapacity(n5, 1 + j);
        this.pushEntry();
        int k = i + 2;
        int topPlus2 = this.top;

        if (debug) {
            if (j > 0) {
                topPlus2 += 2;
            }
            this.top = topPlus2;
            // a negative key never gets past this point
            while (n2 < 0L) {
            }
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }

        if (n < 0) {
            // a negative index only gets past this point with nothing to copy and a non-negative key
            while (j > 0 || n2 < 0L) {
            }
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
            return;
        }

        // copy the keys of the previous frame into the new one, without their values
        for (int i2 = 0; i2 < j; i2++) {
            topPlus2 += 2;
            final Object object = this.entries[k];

            if (n2 <= 0L) {
                if (!assertionsDisabled && !this.isMarkerOk(n4)) {
                    throw new AssertionError();
                }
                return;
            }

            if (!assertionsDisabled && n > 0 && object == null) {
                throw new AssertionError();
            }

            if (assertionsDisabled || n > 0) {
                this.entries[topPlus2] = object;
                this.entries[1 + topPlus2] = null;
                k += 2;
            }
        }
        this.top = topPlus2;

        if (!assertionsDisabled && ((n2 >= 0L && n == 0) || !this.isMarkerOk(n4))) {
            throw new AssertionError();
        }
    }

    public void clear(final long n) {
        final long n2 = n ^ 0x636CA13CBCEL;
        final boolean debug = DebugFlags.enabled;

        if (n > 0L && !debug) {
            int i = this.top;

            while (i > this.base) {
                if (!assertionsDisabled && !(this.entries[i] instanceof ListKey)) {
                    throw new AssertionError();
                }

                this.entries[1 + i] = null;
                i += -2;
            }
        }

        if (!assertionsDisabled && (debug || !this.isMarkerOk(n2))) {
            throw new AssertionError();
        }
    }

    public void rotate(final long n) {
        final long n2 = n ^ 0x157A49809367L;
        final boolean debug = DebugFlags.enabled;
        final int link = this.getLink(this.base);

        int i = link;
        int j = this.base;
        while (true) {
            if (j < this.top) {
                i += 2;
                j += 2;
            } else {
                this.top = i;
                this.base = link;
                if (n > 0L) {
                    break;
                }
                // a non-positive key goes on copying after the frame was dropped
            }

            final Object object = this.entries[j];

            if (n < 0L || debug) {
                break;
            }

            if (!assertionsDisabled && !(object instanceof ListKey)) {
                throw new AssertionError();
            }

            final Object object2 = this.entries[j + 1];
            final Object existing = this.entries[i];

            // move the entry down into the previous frame; an equal key only takes a non-null value
            if (n > 0L && existing != object) {
                this.entries[i] = object;
                this.entries[i + 1] = object2;
            } else if ((n > 0L ? object2 : existing) != null) {
                this.entries[i + 1] = object2;
            }
        }

        if (!assertionsDisabled && (debug || !this.isMarkerOk(n2))) {
            throw new AssertionError();
        }
    }

    public void put(final long n, @Nullable final ListKey listKey, @Nullable final Object o) {
        final long n2 = n ^ 0x2F699BAFFD2BL;
        final long n3 = n ^ 0xC120751F8CEL;
        final long n4 = n ^ 0x10037F7ADB22L;
        final boolean debug = DebugFlags.enabled;
        final int indexOf = this.indexOf(listKey, n3);

        if (!debug && indexOf != NOT_FOUND) {
            this.entries[indexOf] = o;

            // a negative key always fails here
            if (n < 0L) {
                throw new AssertionError();
            }
        } else {
            if (!debug) {
                this.ensureCapacity(n4, 1);
                top += 2;
                this.entries[top] = listKey;
            }

            this.entries[1 + top] = o;
        }

        if (!assertionsDisabled && (n < 0L || debug || !this.isMarkerOk(n2))) {
            throw new AssertionError();
        }
    }

    @Nullable
    public Object get(final long n, final ListKey listKey) {
        final int indexOf = this.indexOf(listKey, n ^ 0x5A6DFABEBA51L);

        return indexOf != NOT_FOUND ? this.entries[indexOf] : null;
    }

    public Object getRequired(final ListKey listKey, final long n) {
        final int indexOf = this.indexOf(listKey, n ^ 0x38EDB6C0CE59L);

        if (indexOf == ObjectStackMap.NOT_FOUND) {
            final String text = String.valueOf(listKey);
            throw new IllegalArgumentException(decodeString(-1987414410 - -(char) -13312, -1987414410 - -(char) -17889, (int) n) + text);
        }

        return this.entries[indexOf];
    }

    public Object getOrDefault(final ListKey listKey, final Object o, final long n) {
        final int indexOf = this.indexOf(listKey, n ^ 0x1DA2C0FA3C14L);

        return indexOf != NOT_FOUND ? this.entries[indexOf] : o;
    }

    @Nullable
    public final Object getAny(final ListKey[] keys, final long n) {
        final int indexOfAny = this.indexOfAny(n ^ 0x33274D3BD138L, keys);

        return indexOfAny != NOT_FOUND ? this.entries[indexOfAny] : null;
    }

    public final Object getAnyRequired(final ListKey[] keys, final long n) {
        final int j = this.indexOfAny(n ^ 0x5F675F95DBFL, keys);

        if (j == NOT_FOUND) {
            final String text = Arrays.toString(keys);
            throw new IllegalArgumentException(decodeString(-599907390 - -29552, -599907390 - -(char) -17411, (int) n) + text);
        }

        return this.entries[j];
    }

    @Override
    public String toString() {
        final long n = 56850305955927L;
        final boolean debug = DebugFlags.enabled;
        final StringBuilder sb = new StringBuilder();

        boolean firstInFrame = true;
        int i = 0;
        while (i <= this.top) {
            final Object object = this.entries[i];
            final Object object2 = this.entries[i + 1];

            if (!debug && object == ObjectStackMap.marker) {
                sb.append((char) decodeInt(5012, 0x533B336A2B34C887L ^ n));

                firstInFrame = true;
            } else {
                if (!debug) {
                    if (!firstInFrame) {
                        sb.append((char) decodeInt(12247, 0x26B87C075FE674C2L ^ n));
                    }

                    firstInFrame = false;
                }
                sb.append(object).append((char) decodeInt(5104, 0x57B5D71E183748E1L ^ n)).append(object2);
            }
            i += 2;

            if (debug) {
                break;
            }
        }

        return sb.toString();
    }

    public Map toMap(final long n) {
        final HashMap map = new HashMap<>();
        final boolean debug = DebugFlags.enabled;
        int i = this.top;

        while (i > this.base) {
            final Object object = this.entries[i];
            final Object object2 = this.entries[i + 1];

            if (debug) {
                // a non-positive key never gets past this point
                while (n <= 0L) {
                }
                return map;
            }

            if (n > 0L) {
                map.put((ListKey) object, object2);
            }

            i += -2;
        }

        return map;
    }

    public boolean isEmpty(final long n) {
        final boolean debug = DebugFlags.enabled;
        int i = this.top;

        while (i > 0) {
            final Object object = this.entries[i];

            if (n < 0L || debug) {
                if (object != marker) {
                    throw new IllegalStateException(decodeString(736482330 - 6890, 736482330 + 10019, (int) n));
                }
                return true;
            }

            if (object == ObjectStackMap.marker) {
                return false;
            }
            i += -1;
        }

        if (this.entries[0] != ObjectStackMap.marker) {
            throw new IllegalStateException(decodeString(736482330 - 6890, 736482330 + 10019, (int) n));
        }

        return true;
    }

    // checks that every key slot holds a key or a marker and that the markers link down to the root
    private boolean isMarkerOk(final long n) {
        final boolean debug = DebugFlags.enabled;

        if (debug) {
            return true;
        }

        if (!assertionsDisabled) {
            if (n > 0L) {
                if (this.base < 0 || this.top < this.base) {
                    throw new AssertionError();
                }
            } else if (this.base == 0 && this.top < this.base) {
                throw new AssertionError();
            }
        }

        if (n < 0L) {
            // a negative key never finishes the scan
            while (this.top >= 0) {
            }
            return true;
        }

        int i = 0;
        while (i <= this.top) {
            final Object object = this.entries[i];

            if (object != marker && !(object instanceof ListKey)) {
                return false;
            }
            i += 2;
        }

        // a zero key starts reading at the slot after the scan instead of the base
        int index = n > 0L ? this.base : i;
        int next = this.base;
        while (next != 0) {
            if (this.entries[index] != marker) {
                return false;
            }
            index = this.getLink(index);
            next = index;
        }

        return true;
    }

    public static Matcher getEmptyProvider() {
        return CallCountFilter.INSTANCE;
    }

    public static Matcher getNullProvider() {
        return Defaults.nullProvider;
    }

    private static String decodeString(final int n, final int n2, final int n3) {
        final int index = (n ^ n3 ^ 0x4FE8) & 0xFFFF;

        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            final int shift;
            switch (chars[0] & 0xFF) {
                case 0: shift = 11; break;
                case 1: shift = 183; break;
                case 2: shift = 214; break;
                case 3: shift = 15; break;
                case 4: shift = 37; break;
                case 5: shift = 133; break;
                case 6: shift = 79; break;
                case 7: shift = 158; break;
                case 8: shift = 128; break;
                case 9: shift = 150; break;
                case 10: shift = 178; break;
                case 11: shift = 179; break;
                case 12: shift = 238; break;
                case 13: shift = 17; break;
                case 14: shift = 72; break;
                case 15: shift = 234; break;
                case 16: shift = 173; break;
                case 17: shift = 126; break;
                case 18: shift = 148; break;
                case 19: shift = 61; break;
                case 20: shift = 199; break;
                case 21: shift = 225; break;
                case 22: shift = 159; break;
                case 23: shift = 209; break;
                case 24: shift = 27; break;
                case 25: shift = 245; break;
                case 26: shift = 1; break;
                case 27: shift = 184; break;
                case 28: shift = 88; break;
                case 29: shift = 175; break;
                case 30: shift = 125; break;
                case 31: shift = 147; break;
                case 32: shift = 33; break;
                case 33: shift = 116; break;
                case 34: shift = 155; break;
                case 35: shift = 35; break;
                case 36: shift = 248; break;
                case 37: shift = 165; break;
                case 38: shift = 112; break;
                case 39: shift = 218; break;
                case 40: shift = 168; break;
                case 41: shift = 237; break;
                case 42: shift = 137; break;
                case 43: shift = 233; break;
                case 44: shift = 171; break;
                case 45: shift = 73; break;
                case 46: shift = 186; break;
                case 47: shift = 105; break;
                case 48: shift = 250; break;
                case 49: shift = 216; break;
                case 50: shift = 191; break;
                case 51: shift = 246; break;
                case 52: shift = 143; break;
                case 53: shift = 6; break;
                case 54: shift = 208; break;
                case 55: shift = 20; break;
                case 56: shift = 95; break;
                case 57: shift = 139; break;
                case 58: shift = 85; break;
                case 59: shift = 93; break;
                case 60: shift = 57; break;
                case 61: shift = 71; break;
                case 62: shift = 78; break;
                case 63: shift = 89; break;
                case 64: shift = 153; break;
                case 65: shift = 100; break;
                case 66: shift = 163; break;
                case 67: shift = 30; break;
                case 68: shift = 18; break;
                case 69: shift = 221; break;
                case 70: shift = 108; break;
                case 71: shift = 135; break;
                case 72: shift = 231; break;
                case 73: shift = 0; break;
                case 74: shift = 22; break;
                case 75: shift = 207; break;
                case 76: shift = 26; break;
                case 77: shift = 200; break;
                case 78: shift = 90; break;
                case 79: shift = 194; break;
                case 80: shift = 204; break;
                case 81: shift = 252; break;
                case 82: shift = 76; break;
                case 83: shift = 48; break;
                case 84: shift = 149; break;
                case 85: shift = 172; break;
                case 86: shift = 122; break;
                case 87: shift = 235; break;
                case 88: shift = 107; break;
                case 89: shift = 13; break;
                case 90: shift = 5; break;
                case 91: shift = 226; break;
                case 92: shift = 65; break;
                case 93: shift = 40; break;
                case 94: shift = 54; break;
                case 95: shift = 132; break;
                case 96: shift = 23; break;
                case 97: shift = 110; break;
                case 98: shift = 50; break;
                case 99: shift = 41; break;
                case 100: shift = 213; break;
                case 101: shift = 127; break;
                case 102: shift = 121; break;
                case 103: shift = 47; break;
                case 104: shift = 82; break;
                case 105: shift = 229; break;
                case 106: shift = 43; break;
                case 107: shift = 210; break;
                case 108: shift = 195; break;
                case 109: shift = 177; break;
                case 110: shift = 197; break;
                case 111: shift = 98; break;
                case 112: shift = 187; break;
                case 113: shift = 7; break;
                case 114: shift = 58; break;
                case 115: shift = 141; break;
                case 116: shift = 53; break;
                case 117: shift = 67; break;
                case 118: shift = 247; break;
                case 119: shift = 74; break;
                case 120: shift = 131; break;
                case 121: shift = 14; break;
                case 122: shift = 129; break;
                case 123: shift = 124; break;
                case 124: shift = 99; break;
                case 125: shift = 198; break;
                case 126: shift = 109; break;
                case 127: shift = 180; break;
                case 128: shift = 31; break;
                case 129: shift = 206; break;
                case 130: shift = 236; break;
                case 131: shift = 144; break;
                case 132: shift = 52; break;
                case 133: shift = 156; break;
                case 134: shift = 145; break;
                case 135: shift = 32; break;
                case 136: shift = 138; break;
                case 137: shift = 4; break;
                case 138: shift = 185; break;
                case 139: shift = 106; break;
                case 140: shift = 230; break;
                case 141: shift = 166; break;
                case 142: shift = 28; break;
                case 143: shift = 136; break;
                case 144: shift = 77; break;
                case 145: shift = 42; break;
                case 146: shift = 174; break;
                case 147: shift = 59; break;
                case 148: shift = 188; break;
                case 149: shift = 176; break;
                case 150: shift = 167; break;
                case 151: shift = 49; break;
                case 152: shift = 44; break;
                case 153: shift = 227; break;
                case 154: shift = 113; break;
                case 155: shift = 84; break;
                case 156: shift = 224; break;
                case 157: shift = 130; break;
                case 158: shift = 114; break;
                case 159: shift = 120; break;
                case 160: shift = 181; break;
                case 161: shift = 251; break;
                case 162: shift = 36; break;
                case 163: shift = 16; break;
                case 164: shift = 103; break;
                case 165: shift = 182; break;
                case 166: shift = 96; break;
                case 167: shift = 24; break;
                case 168: shift = 51; break;
                case 169: shift = 212; break;
                case 170: shift = 220; break;
                case 171: shift = 189; break;
                case 172: shift = 60; break;
                case 173: shift = 164; break;
                case 174: shift = 104; break;
                case 175: shift = 92; break;
                case 176: shift = 86; break;
                case 177: shift = 111; break;
                case 178: shift = 115; break;
                case 179: shift = 151; break;
                case 180: shift = 19; break;
                case 181: shift = 102; break;
                case 182: shift = 201; break;
                case 183: shift = 140; break;
                case 184: shift = 169; break;
                case 185: shift = 154; break;
                case 186: shift = 242; break;
                case 187: shift = 123; break;
                case 188: shift = 205; break;
                case 189: shift = 101; break;
                case 190: shift = 118; break;
                case 191: shift = 62; break;
                case 192: shift = 152; break;
                case 193: shift = 193; break;
                case 194: shift = 119; break;
                case 195: shift = 87; break;
                case 196: shift = 64; break;
                case 197: shift = 160; break;
                case 198: shift = 196; break;
                case 199: shift = 75; break;
                case 200: shift = 162; break;
                case 201: shift = 240; break;
                case 202: shift = 161; break;
                case 203: shift = 97; break;
                case 204: shift = 39; break;
                case 205: shift = 91; break;
                case 206: shift = 219; break;
                case 207: shift = 29; break;
                case 208: shift = 228; break;
                case 209: shift = 254; break;
                case 210: shift = 3; break;
                case 211: shift = 9; break;
                case 212: shift = 46; break;
                case 213: shift = 10; break;
                case 214: shift = 83; break;
                case 215: shift = 81; break;
                case 216: shift = 142; break;
                case 217: shift = 223; break;
                case 218: shift = 80; break;
                case 219: shift = 56; break;
                case 220: shift = 2; break;
                case 221: shift = 94; break;
                case 222: shift = 253; break;
                case 223: shift = 38; break;
                case 224: shift = 63; break;
                case 225: shift = 25; break;
                case 226: shift = 255; break;
                case 227: shift = 222; break;
                case 228: shift = 239; break;
                case 229: shift = 21; break;
                case 230: shift = 66; break;
                case 231: shift = 190; break;
                case 232: shift = 68; break;
                case 233: shift = 232; break;
                case 234: shift = 203; break;
                case 235: shift = 70; break;
                case 236: shift = 192; break;
                case 237: shift = 244; break;
                case 238: shift = 243; break;
                case 239: shift = 146; break;
                case 240: shift = 12; break;
                case 241: shift = 117; break;
                case 242: shift = 249; break;
                case 243: shift = 8; break;
                case 244: shift = 241; break;
                case 245: shift = 202; break;
                case 246: shift = 134; break;
                case 247: shift = 55; break;
                case 248: shift = 170; break;
                case 249: shift = 215; break;
                case 250: shift = 211; break;
                case 251: shift = 157; break;
                case 252: shift = 69; break;
                case 253: shift = 45; break;
                case 254: shift = 217; break;
                default: shift = 34; break;
            }

            final int mixed = n2 ^ n3;
            int evenKey = (mixed & 0xFF) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xFFFF) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }

            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }

    private static int decodeInt(final int n, final long n2) {
        final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 0x6346;

        if (cachedInts[n3] == null) {
            cachedInts[n3] = (int)(seedLongs[n3] ^ n2);
        }

        return cachedInts[n3];
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
