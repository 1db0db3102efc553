/*
 * Walks a directory tree and, for every JSON file it meets, rewrites the resource keys stored
 * inside the object through the helper's key mappings, then writes the serialized result as an
 * entry under a path that is itself remapped when the file's own key has a mapping. visitFile
 * feeds each visited path into processJsonFile with a fixed seed, and every long or int key that
 * processJsonFile hands to the helper is derived from that seed by XOR and shifts. Field names and
 * output path segments come from decryptString, which decodes entries of a twelve-slot table built
 * once in the static initializer and caches each decoded value. Results leave the visitor through
 * three shared sinks: the items list receives written entries, the directory consumer receives
 * each entry's parent path, and the processed-files set records each file written.
 */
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

class JsonFileRemapVisitor extends SimpleFileVisitor<Path> {
    /**
     * Supplies the JSON reading, key mappings, serialization, entry writing and sourceRoot that
     * every visited file goes through.
     */
    final PackObfuscator helper;
    /**
     * Namespace paired with a file's relative path to form the key that decides whether the file
     * is written under a new name.
     */
    final String namespace;
    /**
     * Base that visited files are relativized against to build that key, so it must be an ancestor
     * of every visited file.
     */
    final Path rootDir;
    /**
     * Base under which a renamed file's new path is built before being made relative to the
     * helper's sourceRoot.
     */
    final Path outputDir;
    /**
     * Passed unchanged to the helper's writeEntry for every file written.
     */
    final KeyMapping context;
    /**
     * Collects the entries produced by writeEntry through the items::add callback; shared with the
     * caller, so entries accumulate across all visited files.
     */
    final List<EntryHeader> items;
    /**
     * Receives the parent of each written entry's relative path; a file placed directly at the
     * root yields a null parent, and that null is what gets passed.
     */
    final Consumer<Path> directoryConsumer;
    /**
     * Records each file that reached the write step; files skipped early for not being JSON, or
     * for a null object, are never added.
     */
    final Set<Path> processedFiles;

    JsonFileRemapVisitor(PackObfuscator helper, String namespace, Path rootDir, Path outputDir,
                         KeyMapping context, List<EntryHeader> items, Consumer<Path> directoryConsumer,
                         Set<Path> processedFiles) {
        this.helper = helper;
        this.namespace = namespace;
        this.rootDir = rootDir;
        this.outputDir = outputDir;
        this.context = context;
        this.items = items;
        this.directoryConsumer = directoryConsumer;
        this.processedFiles = processedFiles;
    }

    /**
     * Every visited path goes through processJsonFile with the same constant seed, so all keys and
     * decoded strings are identical for every file of one walk.
     */
    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
        return processJsonFile(file, 0xf9145e6e9aeL ^ 0x3c850c4d89ffL, attrs);
    }

    /**
     * Runs the remapping in ordered stages on the parsed object, each stage reading the field that
     * the previous stage selected, then writes the object out. The sign of worldSeed gates the
     * stages: the first lookup runs for zero or more, its write-back and the later stages need a
     * strictly positive seed, and a seed of zero or less hands the whole object to
     * processJsonObject.
     */
    public @NotNull FileVisitResult processJsonFile(@NotNull Path file, @NotNull long worldSeed, @NotNull BasicFileAttributes attrs) throws IOException {
        long processKey = worldSeed ^ 0x5bc531422115L;
        long hashLo = worldSeed ^ 0x6a6a6afa354cL;
        // The upper 48 bits of hashLo become hashHi and the low 16 bits become flags; for example,
        // hashLo 0x123456789ABC gives hashHi 0x12345678 and flags 0x9ABC.
        long hashHi = hashLo >>> 16;
        // Shifting left by 48 and then unsigned right by 48 clears everything above bit 15, so
        // flags always lies between 0 and 65535 before the later cast to short.
        int flags = (int) (hashLo << 48 >>> 48);
        long serializeKey = worldSeed ^ 0x45188255fb57L;
        // Files that fail the JSON check are skipped with CONTINUE and are neither written nor
        // recorded as processed.
        if (!FileUtils.isJsonFile(file)) {
            return FileVisitResult.CONTINUE;
        }
        JsonObject node = this.helper.readJsonObject(file);
        // When Flags.enabled is set, none of the rewriting below runs and the object is serialized
        // exactly as it was read.
        if (!Flags.enabled) {
            // A file that yields no object is skipped with CONTINUE before any key is derived from
            // its path.
            if (node == null) {
                return FileVisitResult.CONTINUE;
            }
            // Every field name here comes from decryptString with the seed's low 32 bits as key,
            // so a different seed resolves to different table slots.
            JsonElement sprites = node.get(decryptString(-1235990100 - -25565, -1235990100 - -(char) -27184, (int) worldSeed));
            boolean matches = sprites instanceof JsonPrimitive;
            if (worldSeed >= 0L) {
                if (matches) {
                    Key originKey = Key.from(((JsonPrimitive) sprites).getAsString());
                    // A single string value is replaced only when lookupKey finds a mapping; an
                    // unmapped key leaves the field untouched.
                    Key replaced = this.helper.keyMappings.lookupKey(originKey);
                    if (worldSeed > 0L && replaced != null) {
                        node.add(decryptString(-1235990100 - -25557, 1235990100 - 18426, (int) worldSeed), new JsonPrimitive(replaced.asMinimalString()));
                    }
                }
                sprites = node.get(decryptString(-1235990100 - -25567, 1235990100 - 22839, (int) worldSeed));
                matches = sprites instanceof JsonObject;
            }

            // texturesElement starts as whichever field the earlier stages selected and is re-read
            // from the object only when the seed is positive.
            JsonElement texturesElement = sprites;
            if (worldSeed > 0L) {
                if (matches) {
                    JsonObject spritesObject = (JsonObject) sprites;
                    // Each entry of the selected object is remapped in place; addProperty replaces
                    // the value under an existing name, so no new entries are created while
                    // iterating.
                    for (Map.Entry<String, JsonElement> e : spritesObject.entrySet()) {
                        String fieldName = e.getKey();
                        JsonElement value = e.getValue();
                        if (value instanceof JsonPrimitive) {
                            Key originTextureKey = Key.from(((JsonPrimitive) value).getAsString());
                            // Mapping lookups try lookupPrimaryKey first and use lookupFallbackKey
                            // only when it returns null; if both return null, the value stays as
                            // it was.
                            Key replaced = this.helper.keyMappings.lookupPrimaryKey(originTextureKey);
                            if (replaced == null) {
                                replaced = this.helper.keyMappings.lookupFallbackKey(originTextureKey);
                            }
                            if (replaced != null) {
                                spritesObject.addProperty(fieldName, replaced.asMinimalString());
                            }
                        } else if (value instanceof JsonObject) {
                            // A nested object is not searched recursively; only its single named
                            // field is looked up and replaced.
                            JsonObject animationObject = (JsonObject) value;
                            JsonElement nestedElement = animationObject.get(decryptString(-1235990100 - -25571, 1235990100 - 21560, (int) worldSeed));
                            if (nestedElement instanceof JsonPrimitive) {
                                Key nestedTextureKey = Key.from(((JsonPrimitive) nestedElement).getAsString());
                                Key replaced = this.helper.keyMappings.lookupPrimaryKey(nestedTextureKey);
                                if (replaced == null) {
                                    replaced = this.helper.keyMappings.lookupFallbackKey(nestedTextureKey);
                                }
                                if (replaced != null) {
                                    animationObject.addProperty(decryptString(-1235990100 - -25556, 1235990100 - 20836, (int) worldSeed), replaced.asMinimalString());
                                }
                            }
                        }
                    }
                }
                texturesElement = node.get(decryptString(-1235990100 - -25566, 1235990100 - 29859, (int) worldSeed));
                matches = texturesElement instanceof JsonArray;
            }

            // Within the array, elements that are not objects, and objects whose named field is
            // not a string, are passed over without change.
            if (matches) {
                for (JsonElement texturePath : (JsonArray) texturesElement) {
                    if (texturePath instanceof JsonObject) {
                        JsonObject textureMeta = (JsonObject) texturePath;
                        JsonElement spriteElement = textureMeta.get(decryptString(-1235990100 - -25568, -1235990100 - -20950, (int) worldSeed));
                        if (spriteElement instanceof JsonPrimitive) {
                            Key originSprite = Key.from(((JsonPrimitive) spriteElement).getAsString());
                            Key replaced = this.helper.keyMappings.lookupKey(originSprite);
                            if (replaced != null) {
                                textureMeta.add(decryptString(-1235990100 - -25570, -1235990100 - -32635, (int) worldSeed), new JsonPrimitive(replaced.asMinimalString()));
                            }
                        }
                    }
                }
            }

            // With a seed of zero or less, the whole object goes to processJsonObject; otherwise
            // only the named child does, and only when that child is an object.
            JsonElement texturesNode = worldSeed <= 0L ? node : node.get(decryptString(-1235990100 - -25569, 1235990100 - 30453, (int) worldSeed));
            if (texturesNode instanceof JsonObject) {
                this.helper.processJsonObject((JsonObject) texturesNode, processKey);
            }
        }

        // The output name is derived from the file's position under rootDir, not from its content;
        // for example, a relative path a\b.json becomes a/b, which is paired with the namespace to
        // form the lookup key.
        String relative = this.rootDir.relativize(file).toString();
        String originKey = FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(relative));
        Key sourceKey = Key.of(this.namespace, originKey);
        Key replaced = this.helper.keyMappings.lookupKey(sourceKey);
        Path outputPath2;
        Path outputPath4;
        // A mapped key moves the file to outputDir, under the new namespace, a decoded directory
        // segment and the new value plus a decoded suffix; an unmapped file keeps its own path,
        // taken relative to sourceRoot.
        if (replaced != null) {
            Path outputPath1 = this.outputDir.resolve(replaced.namespace()).resolve(decryptString(-1235990100 - -25564, -1235990100 - -(char) -30560, (int) worldSeed)).resolve(replaced.value() + decryptString(-1235990100 - -25558, -1235990100 - -17446, (int) worldSeed));
            outputPath2 = this.helper.sourceRoot.relativize(outputPath1);
        } else {
            outputPath2 = this.helper.sourceRoot.relativize(file);
        }

        try {
            // Serialization and writing share one try block, so a failure in either is rethrown as
            // the same unchecked ResourcePackGenerationException carrying the file path.
            byte[] jsonContent = this.helper.serialize(serializeKey, node);
            // flags is narrowed to short here; because it was masked to 16 bits, values above
            // 32767 become negative shorts while keeping the same bit pattern.
            this.helper.writeEntry(hashHi, outputPath2.toString(), jsonContent, this.context, (short) flags, this.items::add);
            outputPath4 = outputPath2.getParent();
            this.directoryConsumer.accept(outputPath4);
        } catch (IOException ioException) {
            throw new ResourcePackGenerationException(decryptString(-1235990100 - -25559, -1235990100 - -(char) -19740, (int) worldSeed) + String.valueOf(file), ioException);
        }

        // Only files that made it through serialization and writing reach this line, because a
        // failure above throws out of the method.
        this.processedFiles.add(file);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Encoded table filled once by the static initializer; decryptString indexes it with a 16-bit
     * slot value, so only slots below its length of twelve can be read.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-slot cache of decoded strings, the same length as the encoded table; a null entry means
     * that slot has not been decoded yet.
     */
    private static final String[] decryptedStrings;

    /**
     * Computes the slot from index and key, decodes that slot only on first use and returns the
     * cached interned string after that; seed together with key sets the two starting byte keys.
     */
    private static String decryptString(int index, int seed, int key) {
        // The slot is the low 16 bits of index XOR key XOR a fixed mask, so a caller must pass a
        // key that, combined with index, lands inside the table.
        int textureKey = (index ^ key ^ 0xffffcdda) & 0xffff;
        if (JsonFileRemapVisitor.decryptedStrings[textureKey] == null) {
            char[] texturediv = JsonFileRemapVisitor.encryptedStrings[textureKey].toCharArray();
            // The low byte of the encoded string's first char picks a byte from a fixed
            // substitution table, and that byte is subtracted from both starting keys.
            int keyA = switch (texturediv[0] & 0x000000ff) {
                case 0 -> 129;
                case 1 -> 164;
                case 2 -> 254;
                case 3 -> 209;
                case 4 -> 197;
                case 5 -> 199;
                case 6 -> 127;
                case 7 -> 145;
                case 8 -> 16;
                case 9 -> 98;
                case 10 -> 228;
                case 11 -> 30;
                case 12 -> 151;
                case 13 -> 176;
                case 14 -> 187;
                case 15 -> 29;
                case 16 -> 171;
                case 17 -> 69;
                case 18 -> 166;
                case 19 -> 154;
                case 20 -> 53;
                case 21 -> 35;
                case 22 -> 252;
                case 23 -> 214;
                case 24 -> 102;
                case 25 -> 255;
                case 26 -> 206;
                case 27 -> 6;
                case 28 -> 84;
                case 29 -> 58;
                case 30 -> 33;
                case 31 -> 233;
                case 32 -> 231;
                case 33 -> 194;
                case 34 -> 157;
                case 35 -> 123;
                case 36 -> 22;
                case 37 -> 153;
                case 38 -> 85;
                case 39 -> 137;
                case 40 -> 87;
                case 41 -> 108;
                case 42 -> 114;
                case 43 -> 73;
                case 44 -> 142;
                case 45 -> 5;
                case 46 -> 55;
                case 47 -> 152;
                case 48 -> 249;
                case 49 -> 4;
                case 50 -> 169;
                case 51 -> 49;
                case 52 -> 134;
                case 53 -> 62;
                case 54 -> 230;
                case 55 -> 210;
                case 56 -> 79;
                case 57 -> 143;
                case 58 -> 198;
                case 59 -> 235;
                case 60 -> 40;
                case 61 -> 66;
                case 62 -> 105;
                case 63 -> 226;
                case 64 -> 168;
                case 65 -> 0;
                case 66 -> 52;
                case 67 -> 99;
                case 68 -> 224;
                case 69 -> 7;
                case 70 -> 31;
                case 71 -> 212;
                case 72 -> 3;
                case 73 -> 227;
                case 74 -> 50;
                case 75 -> 93;
                case 76 -> 82;
                case 77 -> 215;
                case 78 -> 124;
                case 79 -> 185;
                case 80 -> 41;
                case 81 -> 159;
                case 82 -> 60;
                case 83 -> 158;
                case 84 -> 189;
                case 85 -> 207;
                case 86 -> 117;
                case 87 -> 28;
                case 88 -> 218;
                case 89 -> 247;
                case 90 -> 120;
                case 91 -> 253;
                case 92 -> 136;
                case 93 -> 38;
                case 94 -> 46;
                case 95 -> 146;
                case 96 -> 148;
                case 97 -> 160;
                case 98 -> 101;
                case 99 -> 221;
                case 100 -> 115;
                case 101 -> 216;
                case 102 -> 170;
                case 103 -> 36;
                case 104 -> 77;
                case 105 -> 76;
                case 106 -> 237;
                case 107 -> 88;
                case 108 -> 100;
                case 109 -> 125;
                case 110 -> 200;
                case 111 -> 19;
                case 112 -> 39;
                case 113 -> 51;
                case 114 -> 184;
                case 115 -> 244;
                case 116 -> 11;
                case 117 -> 175;
                case 118 -> 238;
                case 119 -> 141;
                case 120 -> 81;
                case 121 -> 111;
                case 122 -> 220;
                case 123 -> 72;
                case 124 -> 121;
                case 125 -> 112;
                case 126 -> 94;
                case 127 -> 45;
                case 128 -> 174;
                case 129 -> 147;
                case 130 -> 18;
                case 131 -> 26;
                case 132 -> 110;
                case 133 -> 188;
                case 134 -> 113;
                case 135 -> 248;
                case 136 -> 63;
                case 137 -> 57;
                case 138 -> 103;
                case 139 -> 92;
                case 140 -> 8;
                case 141 -> 12;
                case 142 -> 90;
                case 143 -> 172;
                case 144 -> 119;
                case 145 -> 205;
                case 146 -> 15;
                case 147 -> 23;
                case 148 -> 24;
                case 149 -> 126;
                case 150 -> 156;
                case 151 -> 78;
                case 152 -> 242;
                case 153 -> 21;
                case 154 -> 116;
                case 155 -> 217;
                case 156 -> 204;
                case 157 -> 135;
                case 158 -> 9;
                case 159 -> 25;
                case 160 -> 91;
                case 161 -> 107;
                case 162 -> 165;
                case 163 -> 203;
                case 164 -> 196;
                case 165 -> 150;
                case 166 -> 181;
                case 167 -> 106;
                case 168 -> 83;
                case 169 -> 64;
                case 170 -> 133;
                case 171 -> 192;
                case 172 -> 47;
                case 173 -> 182;
                case 174 -> 109;
                case 175 -> 128;
                case 176 -> 43;
                case 177 -> 44;
                case 178 -> 149;
                case 179 -> 245;
                case 180 -> 54;
                case 181 -> 59;
                case 182 -> 219;
                case 183 -> 118;
                case 184 -> 61;
                case 185 -> 32;
                case 186 -> 173;
                case 187 -> 86;
                case 188 -> 48;
                case 189 -> 239;
                case 190 -> 183;
                case 191 -> 71;
                case 192 -> 97;
                case 193 -> 138;
                case 194 -> 246;
                case 195 -> 251;
                case 196 -> 2;
                case 197 -> 75;
                case 198 -> 191;
                case 199 -> 195;
                case 200 -> 234;
                case 201 -> 202;
                case 202 -> 96;
                case 203 -> 20;
                case 204 -> 161;
                case 205 -> 65;
                case 206 -> 1;
                case 207 -> 10;
                case 208 -> 167;
                case 209 -> 178;
                case 210 -> 68;
                case 211 -> 131;
                case 212 -> 144;
                case 213 -> 74;
                case 214 -> 104;
                case 215 -> 80;
                case 216 -> 70;
                case 217 -> 241;
                case 218 -> 14;
                case 219 -> 132;
                case 220 -> 240;
                case 221 -> 155;
                case 222 -> 177;
                case 223 -> 42;
                case 224 -> 27;
                case 225 -> 222;
                case 226 -> 37;
                case 227 -> 139;
                case 228 -> 190;
                case 229 -> 56;
                case 230 -> 186;
                case 231 -> 122;
                case 232 -> 89;
                case 233 -> 201;
                case 234 -> 208;
                case 235 -> 140;
                case 236 -> 232;
                case 237 -> 225;
                case 238 -> 67;
                case 239 -> 223;
                case 240 -> 34;
                case 241 -> 130;
                case 242 -> 13;
                case 243 -> 95;
                case 244 -> 243;
                case 245 -> 17;
                case 246 -> 180;
                case 247 -> 162;
                case 248 -> 179;
                case 249 -> 250;
                case 250 -> 163;
                case 251 -> 236;
                case 252 -> 211;
                case 253 -> 229;
                case 254 -> 213;
                default -> 193;
            };
            // The low byte of seed XOR key becomes the key for even positions and the next byte
            // the key for odd positions.
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - keyA;
            // The subtraction wraps modulo 256; for example, a low byte of 10 and a table byte of
            // 20 give -10, which is corrected to 246.
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - keyA;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions run two independent key streams. After each char is decoded,
            // its key is rotated right by three bits within a byte and XORed with the decoded
            // char, so every char depends on all earlier chars at the same parity.
            for (int iterations = 0; iterations < texturediv.length; ++iterations) {
                if (iterations % 2 == 0) {
                    texturediv[iterations] ^= evenKey;
                    // (k >>> 3 | k << 5) & 0xff is an eight-bit rotate right by three; for
                    // example, 0x01 becomes 0x20 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ texturediv[iterations]) & 0xff;
                } else {
                    texturediv[iterations] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ texturediv[iterations]) & 0xff;
                }
            }
            // The interned result is stored in the slot, so later calls with any arguments that
            // land in the same slot return it without decoding again.
            JsonFileRemapVisitor.decryptedStrings[textureKey] = new String(texturediv).intern();
        }
        return JsonFileRemapVisitor.decryptedStrings[textureKey];
    }

    static {
        // unpacks the length-prefixed string table, first part with a chunk length of 8, second part with 6
        String[] table = new String[12];
        // count is the next free slot in the twelve-entry table; each decoded chunk is stored
        // there in order across both parts.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 8;
        // offset starts at -1 because the pre-increment at the top of the loop moves it to the
        // first character of each chunk.
        int offset = -1;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chunk = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                // The mask repeats every seven positions and restarts at position zero for each
                // chunk.
                int mask = switch (pos % 7) {
                    case 0 -> 17;
                    case 1 -> 124;
                    case 2 -> 74;
                    case 3 -> 56;
                    case 4 -> 110;
                    case 5 -> 37;
                    default -> 50;
                };
                chunk[pos] ^= mask;
                pos++;
            } while (pos < chunk.length);
            table[count++] = new String(chunk).intern();
            // After a chunk, offset points at the char holding the next chunk's length; the loop
            // reads it and continues while that position is still inside the packed string.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The first time the packed string runs out, the loop switches to the second part and
            // resets offset; the second time, it ends.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            offset = -1;
        }
        encryptedStrings = table;
        // The cache is created empty, so every slot is decoded lazily on its first lookup.
        decryptedStrings = new String[12];
    }
}
