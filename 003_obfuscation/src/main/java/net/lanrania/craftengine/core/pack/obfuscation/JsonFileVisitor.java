package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.lanrania.craftengine.core.util.CharacterUtils;
import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Key;

import org.jetbrains.annotations.NotNull;

class JsonFileVisitor extends SimpleFileVisitor<Path> {
    final String namespace;
    final Path sourceDir;
    final Path outputDir;
    final CountingOutputStream sizer;
    final List<ObfuscatedResource> collectedResources;
    final Consumer<Path> nestedEntry;
    final Set<Path> trackedPaths;
    final PackObfuscator packObfuscator;
    private static final String[] ENCRYPTED_STRINGS;
    private static final String[] STRING_CACHE;

    // Unpacks the encrypted string table; each chunk is XOR-masked by position.
    static {
        String[] strings = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int index = -1;
        int stage = -1;
        while (true) {
            index++;
            String chunk = packed.substring(index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (stage == 0) {
                break;
            }
            stage = 0;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            index = -1;
        }
        ENCRYPTED_STRINGS = strings;
        STRING_CACHE = new String[12];
    }

    JsonFileVisitor(PackObfuscator packContext, String namespace, Path sourceDir, Path outputDir, CountingOutputStream sizer, List<ObfuscatedResource> collectedResources, Consumer<Path> nestedEntry, Set<Path> trackedPaths) {
        this.packObfuscator = packContext;
        this.namespace = namespace;
        this.sourceDir = sourceDir;
        this.outputDir = outputDir;
        this.sizer = sizer;
        this.collectedResources = collectedResources;
        this.nestedEntry = nestedEntry;
        this.trackedPaths = trackedPaths;
    }

    @NotNull
    public FileVisitResult processJsonFile(@NotNull Path path, long key, @NotNull BasicFileAttributes attributes) throws IOException {
        long writeKey = key ^ 0x508ad6e731abL;
        long remapKey = key ^ 0x5f11d9785490L;
        long resourceKey = key ^ 0x476aea2a22dcL;
        if (!FileUtils.isJsonFile(path)) {
            return FileVisitResult.CONTINUE;
        }
        JsonObject object = this.packObfuscator.readJsonObject(path);
        if (object == null) {
            return FileVisitResult.CONTINUE;
        }
        JsonElement element = object.get(decryptString(427550340 + 5303, 427550340 - 274, (int) key));
        if (element instanceof JsonPrimitive) {
            Key original = Key.from(((JsonPrimitive) element).getAsString());
            Key mapped = this.packObfuscator.keyMapper.resolveKey(original);
            if (mapped != null) {
                object.add(decryptString(427550340 + 5294, 427550340 - 16884, (int) key),
                        new JsonPrimitive(mapped.asMinimalString()));
            }
        }
        element = object.get(decryptString(427550340 + 5300, -427550340 - -714, (int) key));
        if (element instanceof JsonObject) {
            JsonObject entries = (JsonObject) element;
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String name = entry.getKey();
                JsonElement value = entry.getValue();
                if (value instanceof JsonPrimitive) {
                    Key original = Key.from(((JsonPrimitive) value).getAsString());
                    Key mapped = this.packObfuscator.keyMapper.resolveAlternateKey(original);
                    if (mapped == null) {
                        mapped = this.packObfuscator.keyMapper.resolveFallbackKey(original);
                    }
                    if (mapped != null) {
                        entries.addProperty(name, mapped.asMinimalString());
                    }
                } else if (value instanceof JsonObject) {
                    JsonObject nested = (JsonObject) value;
                    JsonElement reference = nested.get(decryptString(427550340 + 5302, 427550340 - 11371, (int) key));
                    if (reference instanceof JsonPrimitive) {
                        Key original = Key.from(((JsonPrimitive) reference).getAsString());
                        Key mapped = this.packObfuscator.keyMapper.resolveAlternateKey(original);
                        if (mapped == null) {
                            mapped = this.packObfuscator.keyMapper.resolveFallbackKey(original);
                        }
                        if (mapped != null) {
                            nested.addProperty(decryptString(427550340 + 5301, -427550340 - -19685, (int) key),
                                    mapped.asMinimalString());
                        }
                    }
                }
            }
        }
        element = object.get(decryptString(427550340 + 5307, 427550340 - 25409, (int) key));
        if (element instanceof JsonArray) {
            for (JsonElement item : (JsonArray) element) {
                if (!(item instanceof JsonObject)) {
                    continue;
                }
                JsonObject itemObject = (JsonObject) item;
                JsonElement reference = itemObject.get(decryptString(427550340 + 5293, 427550340 - 26236, (int) key));
                if (reference instanceof JsonPrimitive) {
                    Key original = Key.from(((JsonPrimitive) reference).getAsString());
                    Key mapped = this.packObfuscator.keyMapper.resolveKey(original);
                    if (mapped != null) {
                        itemObject.add(decryptString(427550340 + 5292, -427550340 - 109, (int) key),
                                new JsonPrimitive(mapped.asMinimalString()));
                    }
                }
            }
        }
        element = object.get(decryptString(427550340 + 5304, 427550340 - 18028, (int) key));
        if (element instanceof JsonObject) {
            this.packObfuscator.remapJsonObject(remapKey, (JsonObject) element);
        }
        Key resourceId = Key.of(this.namespace,
                FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.sourceDir.relativize(path)
                        .toString())));
        Key mappedKey = this.packObfuscator.keyMapper.resolveKey(resourceId);
        Path relativePath;
        if (mappedKey != null) {
            relativePath = this.packObfuscator.outputRoot.relativize(this.outputDir.resolve(mappedKey.namespace())
                    .resolve(decryptString(427550340 + 5306, -427550340 - -1187, (int) key))
                    .resolve(mappedKey.value() + decryptString(427550340 + 5305, -427550340 - -15050, (int) key)));
        } else {
            relativePath = this.packObfuscator.outputRoot.relativize(path);
        }
        try {
            this.packObfuscator.writeResource(relativePath.toString(), this.packObfuscator.createResource(resourceKey, object), this.sizer,
                    this.collectedResources::add, writeKey);
            this.nestedEntry.accept(relativePath.getParent());
        } catch (IOException iOException) {
            throw new ResourcePackGenerationException(decryptString(427550340 + 5295, -427550340 - -8467, (int) key) + String.valueOf(path),
                    iOException);
        }
        this.trackedPaths.add(path);
        return FileVisitResult.CONTINUE;
    }

    @Override
    @NotNull
    public FileVisitResult visitFile(@NotNull Path path, @NotNull BasicFileAttributes basicFileAttributes) throws IOException {
        return this.processJsonFile(path, 0x66f4fdf6f232L ^ 0x72b4e48d6c2cL, basicFileAttributes);
    }

    // Decrypts a table entry once and caches the result.
    private static String decryptString(int index, int seed, int key) {
        int slot = (index ^ key ^ 0x6525) & 0xffff;
        if (STRING_CACHE[slot] == null) {
            char[] chars = ENCRYPTED_STRINGS[slot].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
                case 0: offset = 148; break;
                case 1: offset = 74; break;
                case 2: offset = 165; break;
                case 3: offset = 184; break;
                case 4: offset = 239; break;
                case 5: offset = 83; break;
                case 6: offset = 137; break;
                case 7: offset = 70; break;
                case 8: offset = 101; break;
                case 9: offset = 238; break;
                case 10: offset = 25; break;
                case 11: offset = 76; break;
                case 12: offset = 3; break;
                case 13: offset = 7; break;
                case 14: offset = 56; break;
                case 15: offset = 33; break;
                case 16: offset = 149; break;
                case 17: offset = 30; break;
                case 18: offset = 15; break;
                case 19: offset = 224; break;
                case 20: offset = 60; break;
                case 21: offset = 146; break;
                case 22: offset = 254; break;
                case 23: offset = 202; break;
                case 24: offset = 21; break;
                case 25: offset = 17; break;
                case 26: offset = 115; break;
                case 27: offset = 44; break;
                case 28: offset = 46; break;
                case 29: offset = 75; break;
                case 30: offset = 97; break;
                case 31: offset = 147; break;
                case 32: offset = 156; break;
                case 33: offset = 204; break;
                case 34: offset = 71; break;
                case 35: offset = 69; break;
                case 36: offset = 109; break;
                case 37: offset = 206; break;
                case 38: offset = 111; break;
                case 39: offset = 245; break;
                case 40: offset = 162; break;
                case 41: offset = 209; break;
                case 42: offset = 244; break;
                case 43: offset = 179; break;
                case 44: offset = 152; break;
                case 45: offset = 65; break;
                case 46: offset = 112; break;
                case 47: offset = 214; break;
                case 48: offset = 59; break;
                case 49: offset = 233; break;
                case 50: offset = 12; break;
                case 51: offset = 141; break;
                case 52: offset = 52; break;
                case 53: offset = 144; break;
                case 54: offset = 38; break;
                case 55: offset = 36; break;
                case 56: offset = 24; break;
                case 57: offset = 0; break;
                case 58: offset = 10; break;
                case 59: offset = 229; break;
                case 60: offset = 182; break;
                case 61: offset = 63; break;
                case 62: offset = 151; break;
                case 63: offset = 103; break;
                case 64: offset = 208; break;
                case 65: offset = 240; break;
                case 66: offset = 95; break;
                case 67: offset = 249; break;
                case 68: offset = 138; break;
                case 69: offset = 226; break;
                case 70: offset = 190; break;
                case 71: offset = 107; break;
                case 72: offset = 230; break;
                case 73: offset = 58; break;
                case 74: offset = 18; break;
                case 75: offset = 136; break;
                case 76: offset = 121; break;
                case 77: offset = 120; break;
                case 78: offset = 227; break;
                case 79: offset = 198; break;
                case 80: offset = 220; break;
                case 81: offset = 173; break;
                case 82: offset = 131; break;
                case 83: offset = 89; break;
                case 84: offset = 185; break;
                case 85: offset = 91; break;
                case 86: offset = 192; break;
                case 87: offset = 205; break;
                case 88: offset = 178; break;
                case 89: offset = 85; break;
                case 90: offset = 86; break;
                case 91: offset = 106; break;
                case 92: offset = 66; break;
                case 93: offset = 163; break;
                case 94: offset = 105; break;
                case 95: offset = 22; break;
                case 96: offset = 124; break;
                case 97: offset = 161; break;
                case 98: offset = 28; break;
                case 99: offset = 128; break;
                case 100: offset = 32; break;
                case 101: offset = 228; break;
                case 102: offset = 217; break;
                case 103: offset = 47; break;
                case 104: offset = 189; break;
                case 105: offset = 246; break;
                case 106: offset = 186; break;
                case 107: offset = 78; break;
                case 108: offset = 5; break;
                case 109: offset = 236; break;
                case 110: offset = 222; break;
                case 111: offset = 68; break;
                case 112: offset = 57; break;
                case 113: offset = 108; break;
                case 114: offset = 139; break;
                case 115: offset = 80; break;
                case 116: offset = 11; break;
                case 117: offset = 237; break;
                case 118: offset = 219; break;
                case 119: offset = 213; break;
                case 120: offset = 234; break;
                case 121: offset = 188; break;
                case 122: offset = 160; break;
                case 123: offset = 195; break;
                case 124: offset = 129; break;
                case 125: offset = 225; break;
                case 126: offset = 157; break;
                case 127: offset = 41; break;
                case 128: offset = 53; break;
                case 129: offset = 102; break;
                case 130: offset = 135; break;
                case 131: offset = 232; break;
                case 132: offset = 39; break;
                case 133: offset = 31; break;
                case 134: offset = 155; break;
                case 135: offset = 23; break;
                case 136: offset = 45; break;
                case 137: offset = 48; break;
                case 138: offset = 223; break;
                case 139: offset = 143; break;
                case 140: offset = 72; break;
                case 141: offset = 211; break;
                case 142: offset = 122; break;
                case 143: offset = 81; break;
                case 144: offset = 242; break;
                case 145: offset = 79; break;
                case 146: offset = 133; break;
                case 147: offset = 40; break;
                case 148: offset = 98; break;
                case 149: offset = 255; break;
                case 150: offset = 174; break;
                case 151: offset = 123; break;
                case 152: offset = 172; break;
                case 153: offset = 117; break;
                case 154: offset = 125; break;
                case 155: offset = 176; break;
                case 156: offset = 235; break;
                case 157: offset = 51; break;
                case 158: offset = 145; break;
                case 159: offset = 20; break;
                case 160: offset = 99; break;
                case 161: offset = 154; break;
                case 162: offset = 26; break;
                case 163: offset = 212; break;
                case 164: offset = 54; break;
                case 165: offset = 175; break;
                case 166: offset = 1; break;
                case 167: offset = 49; break;
                case 168: offset = 243; break;
                case 169: offset = 87; break;
                case 170: offset = 100; break;
                case 171: offset = 88; break;
                case 172: offset = 203; break;
                case 173: offset = 14; break;
                case 174: offset = 251; break;
                case 175: offset = 82; break;
                case 176: offset = 215; break;
                case 177: offset = 216; break;
                case 178: offset = 16; break;
                case 179: offset = 193; break;
                case 180: offset = 35; break;
                case 181: offset = 201; break;
                case 182: offset = 134; break;
                case 183: offset = 169; break;
                case 184: offset = 104; break;
                case 185: offset = 61; break;
                case 186: offset = 221; break;
                case 187: offset = 29; break;
                case 188: offset = 171; break;
                case 189: offset = 181; break;
                case 190: offset = 196; break;
                case 191: offset = 250; break;
                case 192: offset = 218; break;
                case 193: offset = 93; break;
                case 194: offset = 6; break;
                case 195: offset = 159; break;
                case 196: offset = 55; break;
                case 197: offset = 140; break;
                case 198: offset = 200; break;
                case 199: offset = 110; break;
                case 200: offset = 92; break;
                case 201: offset = 158; break;
                case 202: offset = 180; break;
                case 203: offset = 207; break;
                case 204: offset = 2; break;
                case 205: offset = 27; break;
                case 206: offset = 210; break;
                case 207: offset = 142; break;
                case 208: offset = 252; break;
                case 209: offset = 116; break;
                case 210: offset = 126; break;
                case 211: offset = 241; break;
                case 212: offset = 194; break;
                case 213: offset = 9; break;
                case 214: offset = 62; break;
                case 215: offset = 50; break;
                case 216: offset = 119; break;
                case 217: offset = 153; break;
                case 218: offset = 199; break;
                case 219: offset = 191; break;
                case 220: offset = 197; break;
                case 221: offset = 42; break;
                case 222: offset = 113; break;
                case 223: offset = 34; break;
                case 224: offset = 4; break;
                case 225: offset = 73; break;
                case 226: offset = 43; break;
                case 227: offset = 19; break;
                case 228: offset = 13; break;
                case 229: offset = 77; break;
                case 230: offset = 183; break;
                case 231: offset = 168; break;
                case 232: offset = 67; break;
                case 233: offset = 130; break;
                case 234: offset = 247; break;
                case 235: offset = 231; break;
                case 236: offset = 177; break;
                case 237: offset = 187; break;
                case 238: offset = 132; break;
                case 239: offset = 118; break;
                case 240: offset = 150; break;
                case 241: offset = 166; break;
                case 242: offset = 170; break;
                case 243: offset = 90; break;
                case 244: offset = 64; break;
                case 245: offset = 96; break;
                case 246: offset = 84; break;
                case 247: offset = 167; break;
                case 248: offset = 8; break;
                case 249: offset = 248; break;
                case 250: offset = 164; break;
                case 251: offset = 253; break;
                case 252: offset = 114; break;
                case 253: offset = 94; break;
                case 254: offset = 127; break;
                default: offset = 37; break;
            }
            int mixed = seed ^ key;
            int evenMask = (mixed & 0xff) - offset;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((mixed & 0xffff) >>> 8) - offset;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (c ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (c ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[pos]) & 0xff;
                }
            }
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }
}
