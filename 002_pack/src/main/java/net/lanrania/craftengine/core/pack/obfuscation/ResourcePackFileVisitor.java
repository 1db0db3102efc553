package net.lanrania.craftengine.core.pack.obfuscation;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.lanrania.craftengine.core.plugin.logger.Debugger;
import net.lanrania.craftengine.core.util.CharacterUtils;
import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Only visitFile is overridden, so directories get SimpleFileVisitor's default behaviour and the
 * walk continues into them. Messages, path segments and suffixes come from the string table
 * through decrypt.
 */
class ResourcePackFileVisitor extends SimpleFileVisitor<Path> {
    // Base value from which the salts and the string table keys are derived
    private static final long KEY = 0x1fb0fffde9abL ^ 0x16312eb6d6a5L;
    /**
     * Masked table entries, filled once by the static initializer. decrypt reads an entry by index
     * and never alters it.
     */
    private static final String[] ENCRYPTED;
    /**
     * Lazily filled cache parallel to ENCRYPTED. A slot stays null until decrypt first asks for
     * that index.
     */
    private static final String[] DECRYPTED;

    /**
     * Becomes the namespace of every Key built from a source path. Remapped outputs instead use
     * the namespace of the Key the remapper returns.
     */
    final String namespace;
    /**
     * Every visited path is relativized against this root to form the texture key, so the key
     * reflects only the path below the root.
     */
    final Path sourceRoot;
    /**
     * Base directory for remapped outputs. Each output is then relativized against
     * context.packRoot, so queued names are pack-relative.
     */
    final Path outputRoot;
    /**
     * Futures that each pair a pack-relative output path string with the file bytes. These bytes
     * come from context.readFile using the image salt.
     */
    final List<CompletableFuture<Pair<String, byte[]>>> pendingEntries;
    /**
     * Receives decoded images whose key had an alternate-texture mapping.
     */
    final List<ImageEntry> imageEntries;
    /**
     * Collects the EntryHeader values that processMeta emits through its callback.
     */
    final List<EntryHeader> jsonEntries;
    final PackObfuscator context;
    /**
     * Receives decoded images whose key had a primary-texture mapping.
     */
    final List<ImageEntry> images;
    final KeyMapping keyMapping;
    /**
     * Given the parent directory of each processed meta file's pack-relative output path.
     */
    final Consumer<Path> directoryConsumer;
    /**
     * Records only paths that were PNG or .mcmeta files. All other files return before reaching
     * the add.
     */
    final Set<Path> visitedFiles;

    // Unmasks the string table, which is stored in two blocks of length-prefixed chunks
    static {
        // Nineteen slots. The concatenated blocks must hold exactly that many chunks, or the array
        // store fails.
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0011';
        // Starts at -1 because each pass increments before reading. For every chunk after the
        // first, that increment steps past the length character.
        int offset = -1;
        boolean lastBlock = false;
        while (true) {
            offset++;
            strings[count++] = unmask(data.substring(offset, offset + chunkLength));
            if ((offset += chunkLength) < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // The first time a block is exhausted, the loop swaps in the second block with its own
            // leading chunk length. The second time, it stops.
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\b';
            offset = -1;
            lastBlock = true;
        }
        ENCRYPTED = strings;
        // Same size as the masked table, so an index valid for one is valid for the other.
        DECRYPTED = new String[19];
    }

    /**
     * Stores the caller's collections by reference, so every entry the walk adds is visible to the
     * caller without any copying back.
     */
    ResourcePackFileVisitor(
            PackObfuscator context,
            String namespace,
            Path sourceRoot,
            Path outputRoot,
            List<CompletableFuture<Pair<String, byte[]>>> pendingEntries,
            List<ImageEntry> images,
            List<ImageEntry> imageEntries,
            KeyMapping keyMapping,
            List<EntryHeader> jsonEntries,
            Consumer<Path> directoryConsumer,
            Set<Path> visitedFiles
    ) {
        this.context = context;
        this.namespace = namespace;
        this.sourceRoot = sourceRoot;
        this.outputRoot = outputRoot;
        this.pendingEntries = pendingEntries;
        this.images = images;
        this.imageEntries = imageEntries;
        this.keyMapping = keyMapping;
        this.jsonEntries = jsonEntries;
        this.directoryConsumer = directoryConsumer;
        this.visitedFiles = visitedFiles;
    }

    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Path path, @NotNull BasicFileAttributes attrs) throws IOException {
        // Every salt is derived from KEY by XOR. The values are therefore constant for the class
        // and identical on each call.
        long V = KEY ^ 0x66c76e666cdbL;
        long M = KEY ^ 0x50fff21a6a13L;
        // Splits M in two: tSalt keeps everything above the low 16 bits, and treeSalt is those low
        // 16 bits as a signed short. For M = 0x123456789ABC, tSalt is 0x12345678 and treeSalt is
        // (short) 0x9ABC = -25924.
        long tSalt = M >>> 16;
        short treeSalt = (short) ((M << 48) >>> 48);
        long imgSalt = KEY ^ 0x79176ea30907L;
        Key imgKey;
        // The key is the path below sourceRoot with backslashes turned into slashes and the
        // extension dropped. For example, sourceRoot/block/stone.png becomes
        // namespace:block/stone.
        if (FileUtils.isPngFile(path)) {
            Key key = Key.of(this.namespace, FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.sourceRoot.relativize(path).toString())));
            boolean handled = false;
            // The primary mapping is checked first. The alternate mapping is only consulted when
            // this returns null, so a key never lands in both image lists.
            Key craftEngineFont = this.context.textureRemapper.remapTexture(key);
            if (craftEngineFont != null) {
                // A sibling file with the extra suffix keeps the image from being processed
                if (this.context.settings.imageMode != 0 && !Files.exists(path.resolveSibling(path.getFileName().toString() + decrypt(783536460 + (char) -7919, -783536460 + -(char) -3796, (int) KEY)))) {
                    try (InputStream stream = Files.newInputStream(path)) {
                        BufferedImage image = ImageIO.read(stream);
                        // Only standard-typed images are kept for image processing. Images that
                        // fail to decode, or that decode to TYPE_CUSTOM, fall back to a raw byte
                        // copy.
                        if (image != null && image.getType() != BufferedImage.TYPE_CUSTOM) {
                            this.images.add(new ImageEntry(image, craftEngineFont.asMinimalString()));
                        } else {
                            if (image == null) {
                                // A debug message is logged only when decoding returned null. A
                                // TYPE_CUSTOM image takes the same fallback without logging.
                                Debugger.RESOURCE_PACK.debug(() -> decrypt(-279048030 - -(char) -1717, 279048030 - (char) -916, (int) 81544528037028L) + path);
                            }
                            // The output path is outputRoot/<remapped namespace>/<decoded
                            // directory>/<remapped value><decoded suffix>, relativized against
                            // packRoot.
                            Path targetRelative = this.context.packRoot.relativize(this.outputRoot.resolve(craftEngineFont.namespace()).resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY)).resolve(craftEngineFont.value() + decrypt(783536460 + (char) -7934, 783536460 + (char) -4191, (int) KEY)));
                            try {
                                // readFile may throw synchronously, before any future exists. That
                                // error is wrapped here, while failures inside the future surface
                                // later when the caller joins it.
                                this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(data -> Pair.of(targetRelative.toString(), data)));
                            } catch (IOException e) {
                                throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7933, 783536460 + (char) -16099, (int) KEY) + path, e);
                            }
                        }
                    } catch (IOException e) {
                        // Catches failures while opening or reading the stream for ImageIO, as
                        // opposed to the readFile failure handled inside.
                        throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7941, -783536460 + -(char) -6820, (int) KEY) + path, e);
                    }
                } else {
                    // Raw-copy path used when image processing is disabled or suppressed by the
                    // sibling marker file. Its directory and suffix come from separately indexed
                    // table entries.
                    Path targetRelative = this.context.packRoot.relativize(this.outputRoot.resolve(craftEngineFont.namespace()).resolve(decrypt(783536460 + (char) -7920, 783536460 + (char) -15916, (int) KEY)).resolve(craftEngineFont.value() + decrypt(783536460 + (char) -7948, 783667530 - (char) -6018, (int) KEY)));
                    try {
                        this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(data -> Pair.of(targetRelative.toString(), data)));
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7940, -783536460 + -(char) -12237, (int) KEY) + path, e);
                    }
                }
                // Set after a primary mapping whatever branch ran, so the fallback copy at the end
                // is skipped.
                handled = true;
            } else {
                // Mirrors the primary branch, but decoded images go to imageEntries and the output
                // namespace and value come from the alternate key.
                Key alternate = this.context.textureRemapper.remapAlternateTexture(key);
                if (alternate != null) {
                    // A sibling file with the extra suffix keeps the image from being processed
                    if (this.context.settings.imageMode != 0 && !Files.exists(path.resolveSibling(path.getFileName().toString() + decrypt(783536460 + (char) -7944, 783536460 + (char) -8507, (int) KEY)))) {
                        try (InputStream stream = Files.newInputStream(path)) {
                            BufferedImage image = ImageIO.read(stream);
                            if (image != null && image.getType() != BufferedImage.TYPE_CUSTOM) {
                                this.imageEntries.add(new ImageEntry(image, alternate.asMinimalString()));
                            } else {
                                if (image == null) {
                                    Debugger.RESOURCE_PACK.debug(() -> decrypt(218886900 + 9490, -218886900 - 18612, (int) 117084884538697L) + path);
                                }
                                Path targetRelative = this.context.packRoot.relativize(this.outputRoot.resolve(alternate.namespace()).resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY)).resolve(alternate.value() + decrypt(783536460 + (char) -7934, 783536460 + (char) -4191, (int) KEY)));
                                try {
                                    this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(data -> Pair.of(targetRelative.toString(), data)));
                                } catch (IOException e) {
                                    throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7933, 783536460 + (char) -16099, (int) KEY) + path, e);
                                }
                            }
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7941, -783536460 + -(char) -6820, (int) KEY) + path, e);
                        }
                    } else {
                        Path targetRelative = this.context.packRoot.relativize(this.outputRoot.resolve(alternate.namespace()).resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY)).resolve(alternate.value() + decrypt(783536460 + (char) -7934, 783536460 + (char) -4191, (int) KEY)));
                        try {
                            this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(data -> Pair.of(targetRelative.toString(), data)));
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7933, 783536460 + (char) -16099, (int) KEY) + path, e);
                        }
                    }
                    handled = true;
                }
            }
            // Checked regardless of the earlier mappings. One PNG can therefore queue a primary or
            // alternate output plus a copy, and possibly a grouped output too.
            imgKey = this.context.textureRemapper.remapCopiedTexture(key);
            if (imgKey != null) {
                // A copied texture is always queued as raw bytes and never decoded, even when
                // imageMode is set.
                Path targetPath = this.context.packRoot.relativize(this.outputRoot.resolve(imgKey.namespace()).resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY)).resolve(imgKey.value() + decrypt(783536460 + (char) -7934, 783536460 + (char) -4191, (int) KEY)));
                try {
                    this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(bytes -> Pair.of(targetPath.toString(), bytes)));
                    handled = true;
                } catch (IOException e) {
                    throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7917, -783536460 + -(char) -191, (int) KEY) + path, e);
                }
            }
            // Grouped textures need a path that starts with the decoded prefix and has at least
            // three name elements. The third element is taken as the group name.
            Path relativePath = this.sourceRoot.relativize(path);
            if (relativePath.startsWith(decrypt(783536460 + (char) -7935, 783667530 - (char) -11866, (int) KEY))
                    && relativePath.getNameCount() >= 3) {
                String group = relativePath.getName(2).toString();
                Pair<Key, String> pair = this.context.textureRemapper
                        .remapGroupedTexture(
                                Pair.of(
                                        Key.of(
                                                this.namespace,
                                                FileUtils.pathWithoutExtension(
                                                        CharacterUtils.replaceBackslashWithSlash(relativePath.toString())
                                                                .replace(decrypt(783536460 + (char) -7942, -783536460 + -(char) -9405, (int) KEY) + group, "")
                                                )
                                        ),
                                        group
                                )
                        );
                // The remapper returns the target key together with the directory name used as the
                // last folder before the file.
                if (pair != null) {
                    // Nests the output four levels under the remapped namespace: the decoded
                    // directory, two further decoded segments, then pair.right(), followed by the
                    // value and suffix.
                    Path targetPath = this.context.packRoot.relativize(
                            this.outputRoot
                                    .resolve(pair.left().namespace())
                                    .resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY))
                                    .resolve(decrypt(783536460 + (char) -7945, -783536460 + -(char) -1534, (int) KEY))
                                    .resolve(decrypt(783536460 + (char) -7937, 783536460 + (char) -10059, (int) KEY))
                                    .resolve(pair.right())
                                    .resolve(pair.left().value() + decrypt(783536460 + (char) -7934, 783536460 + (char) -4191, (int) KEY))
                    );
                    try {
                        this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(bytes -> Pair.of(targetPath.toString(), bytes)));
                        handled = true;
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7939, 783536460 + (char) -2530, (int) KEY) + path, e);
                    }
                }
            }
            // A PNG that none of the four mappings claimed is still copied, with salted bytes from
            // readFile, under its original location.
            if (!handled) {
                // Relativized directly against packRoot rather than rebuilt from outputRoot, so
                // the source layout is kept.
                Path unchangedPath = this.context.packRoot.relativize(path);
                try {
                    this.pendingEntries.add(this.context.readFile(path, imgSalt).thenApply(data -> Pair.of(unchangedPath.toString(), data)));
                } catch (IOException e) {
                    // Unlike the other handlers, this one wraps only the path in the message and
                    // passes no cause.
                    throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7946, -783536460 + -(char) -11806, (int) KEY) + path);
                }
            }
        } else if (FileUtils.isMcMetaFile(path)) {
            // The extension is stripped twice, so stone.png.mcmeta yields the same key as its
            // companion stone.png.
            imgKey = Key.of(this.namespace, FileUtils.pathWithoutExtension(FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.sourceRoot.relativize(path).toString()))));
            // Lookup order is reversed from the PNG branch: alternate first, primary second. Only
            // one mapping decides the path.
            Key font = this.context.textureRemapper.remapAlternateTexture(imgKey);
            if (font == null) {
                font = this.context.textureRemapper.remapTexture(imgKey);
            }
            // When remapped, the meta file is placed beside where the remapped texture would go,
            // under a decoded suffix. Otherwise it keeps its own pack-relative path.
            Path relativePath = font != null
                    ? this.context.packRoot.relativize(this.outputRoot.resolve(font.namespace()).resolve(decrypt(783536460 + (char) -7938, 783536460 + (char) -19411, (int) KEY)).resolve(font.value() + decrypt(783536460 + (char) -7936, 783536460 + (char) -14392, (int) KEY))) :
                    this.context.packRoot.relativize(path);
            try {
                // readMeta reads the file with salt V. processMeta then receives the split salts
                // and the key mapping, and reports each produced EntryHeader through the
                // jsonEntries callback.
                this.context.processMeta(tSalt, relativePath.toString(), this.context.readMeta(V, path), this.keyMapping, treeSalt, this.jsonEntries::add);
                // Runs only after processMeta returns normally, so a failing meta file reports no
                // directory.
                directoryConsumer.accept(relativePath.getParent());
            } catch (IOException e) {
                throw new ResourcePackGenerationException(decrypt(783536460 + (char) -7943, 783536460 + (char) -20078, (int) KEY) + path, e);
            }
        } else {
            // Files of any other type are skipped entirely and left out of visitedFiles.
            return FileVisitResult.CONTINUE;
        }
        this.visitedFiles.add(path);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Reverses a position-based XOR. Each character is XORed with one of seven fixed values chosen
     * by its index modulo 7, so applying it twice restores the input. The do-while reads index 0
     * before testing the length, so the chunk must not be empty.
     */
    private static String unmask(String chunk) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        // Interning makes equal table strings share a single instance.
        return new String(chars).intern();
    }

    // Decodes an entry of the string table once and caches the result
    private static String decrypt(int id, int seed, int key) {
        // Only the low 16 bits of the combined XOR form the index. Callers pass id and key so the
        // result falls within the 19 table slots.
        int index = (id ^ key ^ 0xffff8d43) & 0xffff;
        // Decoding happens only on the first request for an index. Later calls with any seed
        // return the cached string, so the seed matters only on that first call.
        if (DECRYPTED[index] == null) {
            char[] chars = ENCRYPTED[index].toCharArray();
            int offset;
            // The offset is chosen from the low byte of the first character while it is still
            // masked, before the loop below rewrites it.
            switch (chars[0] & 0xff) {
                case 0: offset = 167; break;
                case 1: offset = 87; break;
                case 2: offset = 24; break;
                case 3: offset = 59; break;
                case 4: offset = 1; break;
                case 5: offset = 223; break;
                case 6: offset = 31; break;
                case 7: offset = 0; break;
                case 8: offset = 217; break;
                case 9: offset = 91; break;
                case 10: offset = 98; break;
                case 11: offset = 194; break;
                case 12: offset = 228; break;
                case 13: offset = 39; break;
                case 14: offset = 134; break;
                case 15: offset = 147; break;
                case 16: offset = 72; break;
                case 17: offset = 5; break;
                case 18: offset = 4; break;
                case 19: offset = 151; break;
                case 20: offset = 81; break;
                case 21: offset = 231; break;
                case 22: offset = 3; break;
                case 23: offset = 254; break;
                case 24: offset = 63; break;
                case 25: offset = 136; break;
                case 26: offset = 192; break;
                case 27: offset = 23; break;
                case 28: offset = 116; break;
                case 29: offset = 224; break;
                case 30: offset = 70; break;
                case 31: offset = 113; break;
                case 32: offset = 104; break;
                case 33: offset = 126; break;
                case 34: offset = 162; break;
                case 35: offset = 221; break;
                case 36: offset = 244; break;
                case 37: offset = 115; break;
                case 38: offset = 149; break;
                case 39: offset = 53; break;
                case 40: offset = 25; break;
                case 41: offset = 19; break;
                case 42: offset = 232; break;
                case 43: offset = 148; break;
                case 44: offset = 112; break;
                case 45: offset = 41; break;
                case 46: offset = 42; break;
                case 47: offset = 161; break;
                case 48: offset = 177; break;
                case 49: offset = 209; break;
                case 50: offset = 215; break;
                case 51: offset = 253; break;
                case 52: offset = 55; break;
                case 53: offset = 102; break;
                case 54: offset = 139; break;
                case 55: offset = 26; break;
                case 56: offset = 165; break;
                case 57: offset = 158; break;
                case 58: offset = 238; break;
                case 59: offset = 32; break;
                case 60: offset = 251; break;
                case 61: offset = 163; break;
                case 62: offset = 249; break;
                case 63: offset = 207; break;
                case 64: offset = 90; break;
                case 65: offset = 29; break;
                case 66: offset = 120; break;
                case 67: offset = 210; break;
                case 68: offset = 230; break;
                case 69: offset = 75; break;
                case 70: offset = 201; break;
                case 71: offset = 153; break;
                case 72: offset = 170; break;
                case 73: offset = 172; break;
                case 74: offset = 233; break;
                case 75: offset = 184; break;
                case 76: offset = 180; break;
                case 77: offset = 92; break;
                case 78: offset = 205; break;
                case 79: offset = 80; break;
                case 80: offset = 111; break;
                case 81: offset = 175; break;
                case 82: offset = 211; break;
                case 83: offset = 190; break;
                case 84: offset = 121; break;
                case 85: offset = 64; break;
                case 86: offset = 206; break;
                case 87: offset = 214; break;
                case 88: offset = 234; break;
                case 89: offset = 11; break;
                case 90: offset = 82; break;
                case 91: offset = 128; break;
                case 92: offset = 20; break;
                case 93: offset = 28; break;
                case 94: offset = 100; break;
                case 95: offset = 174; break;
                case 96: offset = 160; break;
                case 97: offset = 103; break;
                case 98: offset = 66; break;
                case 99: offset = 15; break;
                case 100: offset = 182; break;
                case 101: offset = 43; break;
                case 102: offset = 12; break;
                case 103: offset = 227; break;
                case 104: offset = 40; break;
                case 105: offset = 156; break;
                case 106: offset = 54; break;
                case 107: offset = 171; break;
                case 108: offset = 6; break;
                case 109: offset = 154; break;
                case 110: offset = 21; break;
                case 111: offset = 107; break;
                case 112: offset = 200; break;
                case 113: offset = 193; break;
                case 114: offset = 117; break;
                case 115: offset = 97; break;
                case 116: offset = 237; break;
                case 117: offset = 166; break;
                case 118: offset = 84; break;
                case 119: offset = 138; break;
                case 120: offset = 109; break;
                case 121: offset = 199; break;
                case 122: offset = 119; break;
                case 123: offset = 132; break;
                case 124: offset = 10; break;
                case 125: offset = 146; break;
                case 126: offset = 62; break;
                case 127: offset = 48; break;
                case 128: offset = 37; break;
                case 129: offset = 155; break;
                case 130: offset = 213; break;
                case 131: offset = 110; break;
                case 132: offset = 71; break;
                case 133: offset = 22; break;
                case 134: offset = 202; break;
                case 135: offset = 183; break;
                case 136: offset = 197; break;
                case 137: offset = 168; break;
                case 138: offset = 27; break;
                case 139: offset = 73; break;
                case 140: offset = 142; break;
                case 141: offset = 83; break;
                case 142: offset = 252; break;
                case 143: offset = 186; break;
                case 144: offset = 99; break;
                case 145: offset = 38; break;
                case 146: offset = 143; break;
                case 147: offset = 96; break;
                case 148: offset = 69; break;
                case 149: offset = 137; break;
                case 150: offset = 106; break;
                case 151: offset = 65; break;
                case 152: offset = 108; break;
                case 153: offset = 247; break;
                case 154: offset = 78; break;
                case 155: offset = 8; break;
                case 156: offset = 49; break;
                case 157: offset = 157; break;
                case 158: offset = 133; break;
                case 159: offset = 248; break;
                case 160: offset = 245; break;
                case 161: offset = 131; break;
                case 162: offset = 122; break;
                case 163: offset = 16; break;
                case 164: offset = 101; break;
                case 165: offset = 13; break;
                case 166: offset = 240; break;
                case 167: offset = 56; break;
                case 168: offset = 159; break;
                case 169: offset = 67; break;
                case 170: offset = 34; break;
                case 171: offset = 255; break;
                case 172: offset = 125; break;
                case 173: offset = 164; break;
                case 174: offset = 141; break;
                case 175: offset = 198; break;
                case 176: offset = 246; break;
                case 177: offset = 241; break;
                case 178: offset = 7; break;
                case 179: offset = 124; break;
                case 180: offset = 212; break;
                case 181: offset = 218; break;
                case 182: offset = 236; break;
                case 183: offset = 123; break;
                case 184: offset = 88; break;
                case 185: offset = 50; break;
                case 186: offset = 176; break;
                case 187: offset = 46; break;
                case 188: offset = 181; break;
                case 189: offset = 135; break;
                case 190: offset = 95; break;
                case 191: offset = 225; break;
                case 192: offset = 60; break;
                case 193: offset = 208; break;
                case 194: offset = 33; break;
                case 195: offset = 79; break;
                case 196: offset = 216; break;
                case 197: offset = 235; break;
                case 198: offset = 220; break;
                case 199: offset = 178; break;
                case 200: offset = 203; break;
                case 201: offset = 89; break;
                case 202: offset = 144; break;
                case 203: offset = 188; break;
                case 204: offset = 187; break;
                case 205: offset = 47; break;
                case 206: offset = 44; break;
                case 207: offset = 93; break;
                case 208: offset = 185; break;
                case 209: offset = 129; break;
                case 210: offset = 35; break;
                case 211: offset = 127; break;
                case 212: offset = 52; break;
                case 213: offset = 118; break;
                case 214: offset = 239; break;
                case 215: offset = 77; break;
                case 216: offset = 179; break;
                case 217: offset = 219; break;
                case 218: offset = 152; break;
                case 219: offset = 17; break;
                case 220: offset = 242; break;
                case 221: offset = 36; break;
                case 222: offset = 140; break;
                case 223: offset = 191; break;
                case 224: offset = 51; break;
                case 225: offset = 45; break;
                case 226: offset = 195; break;
                case 227: offset = 86; break;
                case 228: offset = 30; break;
                case 229: offset = 196; break;
                case 230: offset = 57; break;
                case 231: offset = 226; break;
                case 232: offset = 130; break;
                case 233: offset = 204; break;
                case 234: offset = 74; break;
                case 235: offset = 94; break;
                case 236: offset = 229; break;
                case 237: offset = 68; break;
                case 238: offset = 150; break;
                case 239: offset = 58; break;
                case 240: offset = 14; break;
                case 241: offset = 222; break;
                case 242: offset = 114; break;
                case 243: offset = 9; break;
                case 244: offset = 76; break;
                case 245: offset = 61; break;
                case 246: offset = 173; break;
                case 247: offset = 2; break;
                case 248: offset = 243; break;
                case 249: offset = 250; break;
                case 250: offset = 145; break;
                case 251: offset = 85; break;
                case 252: offset = 105; break;
                case 253: offset = 169; break;
                case 254: offset = 18; break;
                default: offset = 189; break;
            }
            // Both starting keys come from seed XOR key: the even key from its low byte and the
            // odd key from the byte above it.
            int mixed = seed ^ key;
            // The subtraction is wrapped back into 0..255. For example, a low byte of 16 with
            // offset 24 gives -8, which becomes 248.
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use independent running keys, each updated from the character
            // it just produced. Decoding therefore has to run front to back.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The key is rotated right by 3 within 8 bits and then XORed with the decoded
                    // character. For example, 248 (11111000) rotates to 31 (00011111). The mask
                    // keeps the key a single byte even if the character is wider.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The decoded string is interned and stored so this index is never decoded again.
            DECRYPTED[index] = new String(chars).intern();
        }
        return DECRYPTED[index];
    }
}
