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

// JSON files:
//   1) remaps key references in the JSON body
//   2) writes the file under its remapped path, if there is one

class JsonResourceObfuscator extends SimpleFileVisitor<Path> {
    /**
     * Namespace given to every file key built in processJsonFile; the file's path below inputRoot
     * supplies only the value part.
     */
    final String namespace;
    /**
     * Root that each visited path is made relative to, so the subfolders under it become the key
     * value.
     */
    final Path inputRoot;
    /**
     * Root under which a remapped file is placed, below a folder named after the remapped key's
     * namespace.
     */
    final Path outputRoot;
    /**
     * Shared stream that every written entry goes to; it is handed straight to writeEntry and
     * never opened or closed here.
     */
    final CountingOutputStream output;
    /**
     * Caller-owned list that collects one EntryMetadata per written entry, through the
     * collected::add consumer passed to writeEntry.
     */
    final List<EntryMetadata> collected;
    /**
     * Receives the parent folder of each written entry's relative path, after that entry has been
     * written.
     */
    final Consumer<Path> parentDirSink;
    /**
     * Caller-owned set of input paths that were written; files skipped as non-JSON or unreadable
     * are never added.
     */
    final Set<Path> visited;
    /**
     * Shared context that supplies JSON reading, the key remapper, processObject, serialize,
     * writeEntry and the pack root.
     */
    final ObfuscationContext obfuscator;

    /**
     * Keeps the given references as they are, so the caller sees every entry, folder and path this
     * visitor adds to the shared collections during the walk.
     */
    JsonResourceObfuscator(ObfuscationContext obfuscator, String namespace,
                           Path inputRoot, Path outputRoot,
                           CountingOutputStream output, List<EntryMetadata> collected,
                           Consumer<Path> parentDirSink, Set<Path> visited) {
        this.obfuscator = obfuscator;
        this.namespace = namespace;
        this.inputRoot = inputRoot;
        this.outputRoot = outputRoot;
        this.output = output;
        this.collected = collected;
        this.parentDirSink = parentDirSink;
        this.visited = visited;
    }

    /**
     * Handles one file and always returns CONTINUE, so one file never stops the walk; only
     * exceptions end it early. The encryptionKey argument feeds both the decodeString calls and
     * the three derived keys. If it differs from the value visitFile passes, decodeString picks
     * other slots of its tables.
     */
    @NotNull
    private FileVisitResult processJsonFile(@NotNull Path path, @NotNull BasicFileAttributes attributes, long encryptionKey) throws IOException {
        // Each downstream call gets its own key, made by XOR-ing encryptionKey with a fixed
        // constant: processKey goes to processObject, serializeKey to serialize, and writeKeys is
        // split for writeEntry.
        long processKey = encryptionKey ^ 0x6797a3646927L;
        long serializeKey = encryptionKey ^ 0x2ed33fc04372L;
        long writeKeys = encryptionKey ^ 0x39c336cd4f5L;
        // writeKeys is split in two: writeKey keeps every bit above the low 16, and writeChar
        // keeps only the low 16 bits (shift left 48, then unsigned shift right 48). For example,
        // writeKeys 0x123456789 gives writeKey 0x12345 and writeChar 0x6789.
        long writeKey = writeKeys >>> 16;
        int writeChar = (int) (writeKeys << 48 >>> 48);
        // Files that isJsonFile rejects are passed over untouched; they are not written and not
        // added to visited.
        if (!FileUtils.isJsonFile(path)) {
            return FileVisitResult.CONTINUE;
        }
        // A null from readJson means the file gave no JSON object to work on, so it is skipped
        // just like a non-JSON file.
        JsonObject json = obfuscator.readJson(path);
        if (json == null) {
            return FileVisitResult.CONTINUE;
        }

        // First place: one top-level member looked up by a decoded name. Gson's get returns null
        // for a missing member, and null fails instanceof, so an absent member is simply skipped.
        JsonElement reference = json.get(decodeString(151254780 + (char) -8527, 151254780 + (char) -23543, (int) encryptionKey));
        if (reference instanceof JsonPrimitive) {
            Key original = Key.from(((JsonPrimitive) reference).getAsString());
            Key remapped = obfuscator.keyRemapper.remapKey(original);
            // A null from remapKey means this key has no mapping, so the member keeps its original
            // text. Otherwise the minimal string form is stored under the name decodeString gives
            // for the second argument pair; JsonObject.add replaces any member of that name.
            if (remapped != null) {
                json.add(decodeString(151254780 + (char) -8540, 151254780 + (char) -18964, (int) encryptionKey),
                        new JsonPrimitive(remapped.asMinimalString()));
            }
        }

        // Second place: a top-level object whose values are either plain key strings or nested
        // objects that hold a key under a decoded member name. Both forms are remapped with
        // remapReference, falling back to remapReferenceFallback.
        JsonElement mapping = json.get(decodeString(151254780 + (char) -8534, -151254780 + -(char) -12128, (int) encryptionKey));
        if (mapping instanceof JsonObject) {
            JsonObject mappingObject = (JsonObject) mapping;
            for (Map.Entry<String, JsonElement> entry : mappingObject.entrySet()) {
                String name = entry.getKey();
                JsonElement value = entry.getValue();
                // Only primitives and objects are handled; arrays and JSON null values in this map
                // are left as they are.
                if (value instanceof JsonPrimitive) {
                    Key original = Key.from(((JsonPrimitive) value).getAsString());
                    Key remapped = obfuscator.keyRemapper.remapReference(original);
                    if (remapped == null) {
                        // no primary mapping, try the fallback lookup
                        remapped = obfuscator.keyRemapper.remapReferenceFallback(original);
                    }
                    // If both lookups return null the value stays unchanged. Otherwise the value
                    // under the same name is overwritten, so no new names are added to the object
                    // while its entrySet is being iterated.
                    if (remapped != null) {
                        mappingObject.addProperty(name, remapped.asMinimalString());
                    }
                } else if (value instanceof JsonObject) {
                    // For an object value, only the single member named by decodeString is read as
                    // a key; any other members of the nested object are left alone.
                    JsonObject nested = (JsonObject) value;
                    JsonElement nestedReference = nested.get(decodeString(151254780 + (char) -8528,
                            -151254780 + -(char) -10306, (int) encryptionKey));
                    if (nestedReference instanceof JsonPrimitive) {
                        Key original = Key.from(((JsonPrimitive) nestedReference).getAsString());
                        Key remapped = obfuscator.keyRemapper.remapReference(original);
                        if (remapped == null) {
                            remapped = obfuscator.keyRemapper.remapReferenceFallback(original);
                        }
                        // The remapped text is stored with addProperty under the name that the
                        // decodeString call with these arguments returns, on the same nested
                        // object the key was read from.
                        if (remapped != null) {
                            nested.addProperty(decodeString(151254780 + (char) -8535,
                                    -151254780 + -(char) -20065, (int) encryptionKey),
                                    remapped.asMinimalString());
                        }
                    }
                }
            }
        }

        // Third place: a top-level array whose object items each hold a key under a decoded member
        // name. Items that are not objects, and objects without that member as a primitive, are
        // skipped.
        JsonElement list = json.get(decodeString(151254780 + (char) -8537, -151254780 + -(char) -3877, (int) encryptionKey));
        if (list instanceof JsonArray) {
            for (JsonElement item : (JsonArray) list) {
                if (item instanceof JsonObject) {
                    JsonObject itemObject = (JsonObject) item;
                    JsonElement itemReference = itemObject.get(decodeString(151254780 + (char) -8536,
                            -151385850 - -(char) -1031, (int) encryptionKey));
                    if (itemReference instanceof JsonPrimitive) {
                        Key original = Key.from(((JsonPrimitive) itemReference).getAsString());
                        // Unlike the map entries above, list items go through remapKey with no
                        // fallback lookup, the same as the first top-level member.
                        Key remapped = obfuscator.keyRemapper.remapKey(original);
                        if (remapped != null) {
                            itemObject.add(decodeString(151254780 + (char) -8539,
                                    -151254780 + -(char) -24722, (int) encryptionKey),
                                    new JsonPrimitive(remapped.asMinimalString()));
                        }
                    }
                }
            }
        }

        // Fourth place: a top-level object that goes whole to processObject with processKey.
        // Gson's get returns the child element itself, not a copy, so any changes processObject
        // makes are part of json when it is serialized below.
        JsonElement extra = json.get(decodeString(151254780 + (char) -8533, 151254780 + (char) -2553, (int) encryptionKey));
        if (extra instanceof JsonObject) {
            obfuscator.processObject(processKey, (JsonObject) extra);
        }

        // The file's own key is its path below inputRoot, with backslashes turned into slashes and
        // the text passed through pathWithoutExtension, under this visitor's namespace. For
        // example, a Windows-style relative path "blocks\stone.json" becomes "blocks/stone.json"
        // before the extension step.
        Key fileKey = Key.of(namespace,
                FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(inputRoot.relativize(path)
                .toString())));
        // A null here means the file keeps its location; a non-null key moves the file to a path
        // built from the remapped namespace and value.
        Key remappedFileKey = obfuscator.keyRemapper.remapKey(fileKey);
        Path relativePath;
        // Remapped location: outputRoot, then the remapped namespace, then a decoded folder name,
        // then the remapped value plus a decoded suffix. The result is made relative to packRoot
        // so the entry name is a path inside the pack.
        if (remappedFileKey != null) {
            relativePath = obfuscator.packRoot.relativize(outputRoot.resolve(remappedFileKey.namespace())
                    .resolve(decodeString(151254780 + (char) -8538, 151254780 + (char) -13371, (int) encryptionKey))
                    .resolve(remappedFileKey.value()
                    + decodeString(151254780 + (char) -8526, -151254780 + -(char) -10495, (int) encryptionKey)));
        } else {
            // Without a remapped key, the entry name is the input file's own path relative to
            // packRoot.
            relativePath = obfuscator.packRoot.relativize(path);
        }
        // The body is serialized with serializeKey and written under relativePath with writeKey
        // and writeChar. The collected::add consumer lets writeEntry record the entry's metadata
        // in the shared list.
        try {
            obfuscator.writeEntry(writeKey, relativePath.toString(), obfuscator.serialize(serializeKey, json),
                    (char) writeChar, output, (Consumer<EntryMetadata>) collected::add);
            // The parent folder is reported only after writeEntry returns, so a failed write
            // leaves no folder behind in the sink.
            parentDirSink.accept(relativePath.getParent());
        } catch (IOException e) {
            // An IOException from writing is wrapped in ResourcePackGenerationException, with a
            // decoded message followed by the input path, and the cause is kept.
            throw new ResourcePackGenerationException(decodeString(151254780 + (char) -8525,
                    -151254780 + -(char) -27621, (int) encryptionKey) + path, e);
        }
        // The input path is marked visited only when the write succeeded; if the wrap-and-throw
        // above happens, this line is never reached.
        visited.add(path);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Entry point for Files.walkFileTree; every call passes the same key, the XOR of the two
     * constants, so all decodeString calls in a run resolve against one fixed key.
     */
    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
        return processJsonFile(file, attrs, 0x4004299cd068L ^ 0x4d6cdf67d779L);
    }

    /**
     * Twelve source strings set up once in the static initializer; decodeString reads one of them
     * the first time its slot is asked for.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache with the same twelve slots as encryptedStrings; a non-null slot holds
     * that slot's decoded, interned text.
     */
    private static final String[] decodedStrings;

    /**
     * Returns the decoded text for a slot chosen from index and key, decoding it on first use. The
     * salt only affects the two byte keys used while decoding, not which slot is read. The
     * caller's index and key must combine to a slot below 12, the length of both arrays.
     */
    private static String decodeString(int index, int salt, int key) {
        // The slot is the low 16 bits of index XOR key XOR a fixed mask, so the same index gives a
        // different slot under a different key.
        int slot = (index ^ key ^ 0xffffd2b7) & 0xffff;
        // There is no lock: two threads that find the same slot empty will each decode it and
        // store equal interned strings, so the result does not depend on which store happens last.
        if (decodedStrings[slot] == null) {
            char[] decodedChars = encryptedStrings[slot].toCharArray();
            int seed1;
            // The seed comes from the low byte of the still-encoded first character, looked up in
            // a fixed 255-entry table. Because the byte is masked with 0xff, the default branch is
            // reached only for the value 255.
            switch (decodedChars[0] & 0xff) {
                case 0:
                    seed1 = 244;
                    break;
                case 1:
                    seed1 = 132;
                    break;
                case 2:
                    seed1 = 35;
                    break;
                case 3:
                    seed1 = 231;
                    break;
                case 4:
                    seed1 = 152;
                    break;
                case 5:
                    seed1 = 15;
                    break;
                case 6:
                    seed1 = 203;
                    break;
                case 7:
                    seed1 = 110;
                    break;
                case 8:
                    seed1 = 85;
                    break;
                case 9:
                    seed1 = 33;
                    break;
                case 10:
                    seed1 = 75;
                    break;
                case 11:
                    seed1 = 168;
                    break;
                case 12:
                    seed1 = 218;
                    break;
                case 13:
                    seed1 = 253;
                    break;
                case 14:
                    seed1 = 37;
                    break;
                case 15:
                    seed1 = 131;
                    break;
                case 16:
                    seed1 = 242;
                    break;
                case 17:
                    seed1 = 42;
                    break;
                case 18:
                    seed1 = 158;
                    break;
                case 19:
                    seed1 = 212;
                    break;
                case 20:
                    seed1 = 130;
                    break;
                case 21:
                    seed1 = 78;
                    break;
                case 22:
                    seed1 = 167;
                    break;
                case 23:
                    seed1 = 88;
                    break;
                case 24:
                    seed1 = 209;
                    break;
                case 25:
                    seed1 = 137;
                    break;
                case 26:
                    seed1 = 26;
                    break;
                case 27:
                    seed1 = 6;
                    break;
                case 28:
                    seed1 = 105;
                    break;
                case 29:
                    seed1 = 4;
                    break;
                case 30:
                    seed1 = 160;
                    break;
                case 31:
                    seed1 = 69;
                    break;
                case 32:
                    seed1 = 117;
                    break;
                case 33:
                    seed1 = 197;
                    break;
                case 34:
                    seed1 = 138;
                    break;
                case 35:
                    seed1 = 215;
                    break;
                case 36:
                    seed1 = 236;
                    break;
                case 37:
                    seed1 = 2;
                    break;
                case 38:
                    seed1 = 89;
                    break;
                case 39:
                    seed1 = 247;
                    break;
                case 40:
                    seed1 = 133;
                    break;
                case 41:
                    seed1 = 125;
                    break;
                case 42:
                    seed1 = 67;
                    break;
                case 43:
                    seed1 = 141;
                    break;
                case 44:
                    seed1 = 170;
                    break;
                case 45:
                    seed1 = 220;
                    break;
                case 46:
                    seed1 = 194;
                    break;
                case 47:
                    seed1 = 248;
                    break;
                case 48:
                    seed1 = 153;
                    break;
                case 49:
                    seed1 = 134;
                    break;
                case 50:
                    seed1 = 127;
                    break;
                case 51:
                    seed1 = 119;
                    break;
                case 52:
                    seed1 = 124;
                    break;
                case 53:
                    seed1 = 171;
                    break;
                case 54:
                    seed1 = 122;
                    break;
                case 55:
                    seed1 = 237;
                    break;
                case 56:
                    seed1 = 53;
                    break;
                case 57:
                    seed1 = 27;
                    break;
                case 58:
                    seed1 = 16;
                    break;
                case 59:
                    seed1 = 21;
                    break;
                case 60:
                    seed1 = 48;
                    break;
                case 61:
                    seed1 = 104;
                    break;
                case 62:
                    seed1 = 240;
                    break;
                case 63:
                    seed1 = 97;
                    break;
                case 64:
                    seed1 = 62;
                    break;
                case 65:
                    seed1 = 3;
                    break;
                case 66:
                    seed1 = 181;
                    break;
                case 67:
                    seed1 = 19;
                    break;
                case 68:
                    seed1 = 77;
                    break;
                case 69:
                    seed1 = 23;
                    break;
                case 70:
                    seed1 = 235;
                    break;
                case 71:
                    seed1 = 219;
                    break;
                case 72:
                    seed1 = 7;
                    break;
                case 73:
                    seed1 = 164;
                    break;
                case 74:
                    seed1 = 116;
                    break;
                case 75:
                    seed1 = 221;
                    break;
                case 76:
                    seed1 = 149;
                    break;
                case 77:
                    seed1 = 192;
                    break;
                case 78:
                    seed1 = 239;
                    break;
                case 79:
                    seed1 = 41;
                    break;
                case 80:
                    seed1 = 196;
                    break;
                case 81:
                    seed1 = 82;
                    break;
                case 82:
                    seed1 = 61;
                    break;
                case 83:
                    seed1 = 154;
                    break;
                case 84:
                    seed1 = 31;
                    break;
                case 85:
                    seed1 = 98;
                    break;
                case 86:
                    seed1 = 142;
                    break;
                case 87:
                    seed1 = 80;
                    break;
                case 88:
                    seed1 = 249;
                    break;
                case 89:
                    seed1 = 92;
                    break;
                case 90:
                    seed1 = 102;
                    break;
                case 91:
                    seed1 = 182;
                    break;
                case 92:
                    seed1 = 54;
                    break;
                case 93:
                    seed1 = 1;
                    break;
                case 94:
                    seed1 = 29;
                    break;
                case 95:
                    seed1 = 43;
                    break;
                case 96:
                    seed1 = 243;
                    break;
                case 97:
                    seed1 = 90;
                    break;
                case 98:
                    seed1 = 44;
                    break;
                case 99:
                    seed1 = 190;
                    break;
                case 100:
                    seed1 = 72;
                    break;
                case 101:
                    seed1 = 55;
                    break;
                case 102:
                    seed1 = 208;
                    break;
                case 103:
                    seed1 = 200;
                    break;
                case 104:
                    seed1 = 162;
                    break;
                case 105:
                    seed1 = 193;
                    break;
                case 106:
                    seed1 = 28;
                    break;
                case 107:
                    seed1 = 165;
                    break;
                case 108:
                    seed1 = 52;
                    break;
                case 109:
                    seed1 = 217;
                    break;
                case 110:
                    seed1 = 79;
                    break;
                case 111:
                    seed1 = 229;
                    break;
                case 112:
                    seed1 = 147;
                    break;
                case 113:
                    seed1 = 99;
                    break;
                case 114:
                    seed1 = 83;
                    break;
                case 115:
                    seed1 = 150;
                    break;
                case 116:
                    seed1 = 0;
                    break;
                case 117:
                    seed1 = 93;
                    break;
                case 118:
                    seed1 = 207;
                    break;
                case 119:
                    seed1 = 24;
                    break;
                case 120:
                    seed1 = 46;
                    break;
                case 121:
                    seed1 = 216;
                    break;
                case 122:
                    seed1 = 112;
                    break;
                case 123:
                    seed1 = 5;
                    break;
                case 124:
                    seed1 = 50;
                    break;
                case 125:
                    seed1 = 95;
                    break;
                case 126:
                    seed1 = 155;
                    break;
                case 127:
                    seed1 = 188;
                    break;
                case 128:
                    seed1 = 225;
                    break;
                case 129:
                    seed1 = 65;
                    break;
                case 130:
                    seed1 = 213;
                    break;
                case 131:
                    seed1 = 187;
                    break;
                case 132:
                    seed1 = 156;
                    break;
                case 133:
                    seed1 = 10;
                    break;
                case 134:
                    seed1 = 128;
                    break;
                case 135:
                    seed1 = 8;
                    break;
                case 136:
                    seed1 = 179;
                    break;
                case 137:
                    seed1 = 144;
                    break;
                case 138:
                    seed1 = 210;
                    break;
                case 139:
                    seed1 = 140;
                    break;
                case 140:
                    seed1 = 123;
                    break;
                case 141:
                    seed1 = 175;
                    break;
                case 142:
                    seed1 = 161;
                    break;
                case 143:
                    seed1 = 238;
                    break;
                case 144:
                    seed1 = 173;
                    break;
                case 145:
                    seed1 = 103;
                    break;
                case 146:
                    seed1 = 108;
                    break;
                case 147:
                    seed1 = 163;
                    break;
                case 148:
                    seed1 = 38;
                    break;
                case 149:
                    seed1 = 100;
                    break;
                case 150:
                    seed1 = 159;
                    break;
                case 151:
                    seed1 = 36;
                    break;
                case 152:
                    seed1 = 202;
                    break;
                case 153:
                    seed1 = 113;
                    break;
                case 154:
                    seed1 = 47;
                    break;
                case 155:
                    seed1 = 227;
                    break;
                case 156:
                    seed1 = 14;
                    break;
                case 157:
                    seed1 = 39;
                    break;
                case 158:
                    seed1 = 195;
                    break;
                case 159:
                    seed1 = 205;
                    break;
                case 160:
                    seed1 = 87;
                    break;
                case 161:
                    seed1 = 13;
                    break;
                case 162:
                    seed1 = 106;
                    break;
                case 163:
                    seed1 = 68;
                    break;
                case 164:
                    seed1 = 86;
                    break;
                case 165:
                    seed1 = 73;
                    break;
                case 166:
                    seed1 = 135;
                    break;
                case 167:
                    seed1 = 186;
                    break;
                case 168:
                    seed1 = 241;
                    break;
                case 169:
                    seed1 = 120;
                    break;
                case 170:
                    seed1 = 222;
                    break;
                case 171:
                    seed1 = 232;
                    break;
                case 172:
                    seed1 = 145;
                    break;
                case 173:
                    seed1 = 252;
                    break;
                case 174:
                    seed1 = 185;
                    break;
                case 175:
                    seed1 = 9;
                    break;
                case 176:
                    seed1 = 11;
                    break;
                case 177:
                    seed1 = 254;
                    break;
                case 178:
                    seed1 = 169;
                    break;
                case 179:
                    seed1 = 115;
                    break;
                case 180:
                    seed1 = 223;
                    break;
                case 181:
                    seed1 = 246;
                    break;
                case 182:
                    seed1 = 157;
                    break;
                case 183:
                    seed1 = 214;
                    break;
                case 184:
                    seed1 = 178;
                    break;
                case 185:
                    seed1 = 255;
                    break;
                case 186:
                    seed1 = 148;
                    break;
                case 187:
                    seed1 = 30;
                    break;
                case 188:
                    seed1 = 91;
                    break;
                case 189:
                    seed1 = 174;
                    break;
                case 190:
                    seed1 = 22;
                    break;
                case 191:
                    seed1 = 129;
                    break;
                case 192:
                    seed1 = 12;
                    break;
                case 193:
                    seed1 = 226;
                    break;
                case 194:
                    seed1 = 34;
                    break;
                case 195:
                    seed1 = 206;
                    break;
                case 196:
                    seed1 = 114;
                    break;
                case 197:
                    seed1 = 191;
                    break;
                case 198:
                    seed1 = 189;
                    break;
                case 199:
                    seed1 = 180;
                    break;
                case 200:
                    seed1 = 126;
                    break;
                case 201:
                    seed1 = 40;
                    break;
                case 202:
                    seed1 = 118;
                    break;
                case 203:
                    seed1 = 228;
                    break;
                case 204:
                    seed1 = 250;
                    break;
                case 205:
                    seed1 = 172;
                    break;
                case 206:
                    seed1 = 245;
                    break;
                case 207:
                    seed1 = 146;
                    break;
                case 208:
                    seed1 = 111;
                    break;
                case 209:
                    seed1 = 58;
                    break;
                case 210:
                    seed1 = 56;
                    break;
                case 211:
                    seed1 = 184;
                    break;
                case 212:
                    seed1 = 63;
                    break;
                case 213:
                    seed1 = 60;
                    break;
                case 214:
                    seed1 = 49;
                    break;
                case 215:
                    seed1 = 51;
                    break;
                case 216:
                    seed1 = 139;
                    break;
                case 217:
                    seed1 = 101;
                    break;
                case 218:
                    seed1 = 25;
                    break;
                case 219:
                    seed1 = 20;
                    break;
                case 220:
                    seed1 = 251;
                    break;
                case 221:
                    seed1 = 76;
                    break;
                case 222:
                    seed1 = 151;
                    break;
                case 223:
                    seed1 = 201;
                    break;
                case 224:
                    seed1 = 32;
                    break;
                case 225:
                    seed1 = 96;
                    break;
                case 226:
                    seed1 = 18;
                    break;
                case 227:
                    seed1 = 204;
                    break;
                case 228:
                    seed1 = 74;
                    break;
                case 229:
                    seed1 = 136;
                    break;
                case 230:
                    seed1 = 81;
                    break;
                case 231:
                    seed1 = 64;
                    break;
                case 232:
                    seed1 = 70;
                    break;
                case 233:
                    seed1 = 121;
                    break;
                case 234:
                    seed1 = 177;
                    break;
                case 235:
                    seed1 = 199;
                    break;
                case 236:
                    seed1 = 57;
                    break;
                case 237:
                    seed1 = 59;
                    break;
                case 238:
                    seed1 = 107;
                    break;
                case 239:
                    seed1 = 234;
                    break;
                case 240:
                    seed1 = 224;
                    break;
                case 241:
                    seed1 = 166;
                    break;
                case 242:
                    seed1 = 109;
                    break;
                case 243:
                    seed1 = 84;
                    break;
                case 244:
                    seed1 = 183;
                    break;
                case 245:
                    seed1 = 71;
                    break;
                case 246:
                    seed1 = 66;
                    break;
                case 247:
                    seed1 = 176;
                    break;
                case 248:
                    seed1 = 17;
                    break;
                case 249:
                    seed1 = 45;
                    break;
                case 250:
                    seed1 = 233;
                    break;
                case 251:
                    seed1 = 230;
                    break;
                case 252:
                    seed1 = 211;
                    break;
                case 253:
                    seed1 = 198;
                    break;
                case 254:
                    seed1 = 143;
                    break;
                default:
                    seed1 = 94;
            }
            // Both byte keys start from the same seed; the two halves of mixed are what set them
            // apart.
            int seed2 = seed1;
            // Combining salt with key means the same string slot decodes with different byte keys
            // depending on the salt each caller passes.
            int mixed = salt ^ key;
            // The even-position key is the low byte of mixed minus the seed, wrapped into 0 to
            // 255. For example, a low byte of 16 with seed 35 gives 16 - 35 = -19, and adding 256
            // gives 237.
            int key1_ = (mixed & 0xff) - seed2;
            if (key1_ < 0) {
                key1_ += 256;
            }
            // The odd-position key is the second byte of mixed (bits 8 to 15) minus the same seed,
            // wrapped into 0 to 255 in the same way.
            int key2 = ((mixed & 0xffff) >>> 8) - seed2;
            if (key2 < 0) {
                key2 += 256;
            }
            // Characters at even and odd positions use separate running keys, so each key only
            // moves forward on every other character.
            for (int i2 = 0; i2 < decodedChars.length; i2++) {
                if (i2 % 2 == 0) {
                    decodedChars[i2] = (char) (decodedChars[i2] ^ key1_);
                    // After each even character the key is rotated right by 3 within a byte and
                    // XOR-ed with the character just decoded, so each later character depends on
                    // the decoded text before it. For example, 237 (11101101) rotates to 189
                    // (10111101) before that XOR.
                    key1_ = (((key1_ >>> 3) | (key1_ << 5)) ^ decodedChars[i2]) & 0xff;
                } else {
                    // Odd positions get the same treatment with key2, which changes only after an
                    // odd character has been decoded.
                    decodedChars[i2] = (char) (decodedChars[i2] ^ key2);
                    key2 = (((key2 >>> 3) | (key2 << 5)) ^ decodedChars[i2]) & 0xff;
                }
            }
            // Interning lets equal decoded names share one String instance; the cached copy is
            // what later calls for this slot return without decoding again.
            decodedStrings[slot] = new String(decodedChars).intern();
        }
        return decodedStrings[slot];
    }

    static {
        // Fills the twelve slots of encryptedStrings by walking two packed source strings chunk by
        // chunk, counting each chunk as it is stored.
        String[] strings = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk of the first block is read with a fixed length of 8; after that, each
        // chunk length is read from the packed text.
        int chunkLength = 8;
        int offset = -1;
        boolean secondBlock = false;
        // each chunk is prefixed by its length; the first chunk of a block uses a fixed length
        while (true) {
            // Incrementing offset first skips the length character, so each chunk starts just
            // after its length prefix; starting from -1 makes the first chunk begin at 0.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character of a chunk is XOR-ed with a mask that repeats every seven
                // positions, counted from the start of that chunk, so the pattern restarts for
                // every chunk.
                switch (index % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
                index++;
            } while (index < chars.length);
            // Chunks are stored in the order they are read, so a slot number equals a chunk's
            // position across both blocks together.
            strings[count++] = new String(chars).intern();
            // After moving past the chunk, a position still inside the packed text holds the next
            // chunk's length, and the loop reads that chunk.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // When the end of the second block is reached, unpacking stops; the end of the first
            // block switches to the second block instead.
            if (secondBlock) {
                break;
            }
            // The second block restarts the walk with offset -1 and a fixed first-chunk length of
            // 6, and marks that the next end of text is the final one.
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            offset = -1;
            secondBlock = true;
        }
        // Both arrays are assigned only once unpacking is done, and the cache starts empty with
        // the same twelve slots as the source table.
        encryptedStrings = strings;
        decodedStrings = new String[12];
    }
}
