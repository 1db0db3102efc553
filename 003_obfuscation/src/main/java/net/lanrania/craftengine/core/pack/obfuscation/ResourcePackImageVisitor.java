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

class ResourcePackImageVisitor extends SimpleFileVisitor<Path> {
    final String namespace;
    final Path inputRoot;
    final Path outputRoot;
    final List<CompletableFuture<Pair<String, byte[]>>> pendingEntries;
    final List<ImageEntry> imageEntries;
    final List<ImageEntry> fallbackImageEntries;
    final CountingOutputStream countingStream;
    final List<ObfuscatedResource> elements;
    final Consumer<Path> directoryConsumer;
    final Set<Path> unhandledFiles;
    final PackObfuscator context;

    ResourcePackImageVisitor(
            PackObfuscator context,
            String namespace,
            Path inputRoot,
            Path outputRoot,
            List<CompletableFuture<Pair<String, byte[]>>> pendingEntries,
            List<ImageEntry> imageEntries,
            List<ImageEntry> fallbackImageEntries,
            CountingOutputStream countingStream,
            List<ObfuscatedResource> elements,
            Consumer<Path> directoryConsumer,
            Set<Path> unhandledFiles) {
        this.context = context;
        this.namespace = namespace;
        this.inputRoot = inputRoot;
        this.outputRoot = outputRoot;
        this.pendingEntries = pendingEntries;
        this.imageEntries = imageEntries;
        this.fallbackImageEntries = fallbackImageEntries;
        this.countingStream = countingStream;
        this.elements = elements;
        this.directoryConsumer = directoryConsumer;
        this.unhandledFiles = unhandledFiles;
    }

    @Override
    public @NotNull FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
        // 字符串解密与调用所用的固定密钥
        long modelSalt = 0x5CFF0C17694L ^ 0x39BCA4E3F716L;
        long modelSaltA = modelSalt ^ 0x78B99BBE2E37L;
        long modelSaltB = modelSalt ^ 0x43211DDF3AABL;
        long modelSaltC = modelSalt ^ 0x728B7648A242L;

        // 图片文件
        if (FileUtils.isPngFile(file)) {
            Key extractImageKey = Key.of(this.namespace, FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.inputRoot.relativize(file).toString())));
            boolean handled = false;
            Key canOptimizeKey = this.context.textureMapper.findPrimaryKey(extractImageKey);
            if (canOptimizeKey != null) {
                if (this.context.settings.enabled && !Files.exists(file.resolveSibling(file.getFileName().toString() + decryptString(-1411623900 - -(char) -18977, -1411492830 + -(char) -6162, (int) modelSalt)))) {
                    // 读取图片内容，无法解析时仍按原样打包
                    try (InputStream imageIn = Files.newInputStream(file)) {
                        BufferedImage image = ImageIO.read(imageIn);
                        if (image != null && image.getType() != BufferedImage.TYPE_CUSTOM) {
                            this.imageEntries.add(new ImageEntry(image, canOptimizeKey.asMinimalString()));
                        } else {
                            if (image == null) {
                                Debugger.RESOURCE_PACK.debug(() -> decryptString(-733074510 - -(char) -22885, 733074510 - (char) -23531, (int) 120908357392833L) + file + "");
                            }
                            Path imageTargetPath = this.context.rootPath.relativize(this.outputRoot.resolve(canOptimizeKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(canOptimizeKey.value() + decryptString(-1411623900 - -(char) -18949, 1411623900 - (char) -2780, (int) modelSalt)));
                            try {
                                this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(imageTargetPath.toString(), atlasData)));
                            } catch (IOException e) {
                                throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18968, 1411492830 + (char) -9915, (int) modelSalt) + file + "", e);
                            }
                        }
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18966, 1411623900 - (char) -15518, (int) modelSalt) + file + "", e);
                    }
                } else {
                    Path targetPath = this.context.rootPath.relativize(this.outputRoot.resolve(canOptimizeKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18980, -1411623900 - -(char) -13071, (int) modelSalt)).resolve(canOptimizeKey.value() + decryptString(-1411623900 - -(char) -18972, 1411492830 + (char) -5188, (int) modelSalt)));
                    try {
                        this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(targetPath.toString(), atlasData)));
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18975, -1411623900 - -(char) -5560, (int) modelSalt) + file + "", e);
                    }
                }
                handled = true;
            } else {
                Key guiKey = this.context.textureMapper.findSecondaryKey(extractImageKey);
                if (guiKey != null) {
                    if (this.context.settings.enabled && !Files.exists(file.resolveSibling(file.getFileName().toString() + decryptString(-1411623900 - -(char) -18971, -1411623900 - -(char) -17038, (int) modelSalt)))) {
                        try (InputStream imageIn = Files.newInputStream(file)) {
                            BufferedImage image = ImageIO.read(imageIn);
                            if (image != null && image.getType() != BufferedImage.TYPE_CUSTOM) {
                                this.fallbackImageEntries.add(new ImageEntry(image, guiKey.asMinimalString()));
                            } else {
                                if (image == null) {
                                    Debugger.RESOURCE_PACK.debug(() -> decryptString(-545906550 - -(char) -1520, -545906550 - -(char) -6512, (int) 135889016099098L) + file + "");
                                }
                                Path imageTargetPath = this.context.rootPath.relativize(this.outputRoot.resolve(guiKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(guiKey.value() + decryptString(-1411623900 - -(char) -18949, 1411623900 - (char) -2780, (int) modelSalt)));
                                try {
                                    this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(imageTargetPath.toString(), atlasData)));
                                } catch (IOException e) {
                                    throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18968, 1411492830 + (char) -9915, (int) modelSalt) + file + "", e);
                                }
                            }
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18966, 1411623900 - (char) -15518, (int) modelSalt) + file + "", e);
                        }
                    } else {
                        Path targetPath = this.context.rootPath.relativize(this.outputRoot.resolve(guiKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(guiKey.value() + decryptString(-1411623900 - -(char) -18949, 1411623900 - (char) -2780, (int) modelSalt)));
                        try {
                            this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(targetPath.toString(), atlasData)));
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18968, 1411492830 + (char) -9915, (int) modelSalt) + file + "", e);
                        }
                    }
                    handled = true;
                }
            }
            Key hudKey = this.context.textureMapper.findTextureKey(extractImageKey);
            if (hudKey != null) {
                Path targetPath = this.context.rootPath.relativize(this.outputRoot.resolve(hudKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(hudKey.value() + decryptString(-1411623900 - -(char) -18949, 1411623900 - (char) -2780, (int) modelSalt)));
                try {
                    this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(targetPath.toString(), atlasData)));
                    handled = true;
                } catch (IOException e) {
                    throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18950, -1411623900 - -(char) -579, (int) modelSalt) + file + "", e);
                }
            }
            Path relativePath = this.inputRoot.relativize(file);
            boolean isAtlasFile = relativePath.startsWith(decryptString(-1411623900 - -(char) -18973, -1411623900 - -(char) -21311, (int) modelSalt));
            if (isAtlasFile && relativePath.getNameCount() >= 3) {
                String atlasId = relativePath.getName(2).toString();
                Pair<Key, String> atlasKey = Pair.of(Key.of(this.namespace, FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(relativePath.toString()).replace(decryptString(-1411623900 - -(char) -18979, -1411623900 - -(char) -4312, (int) modelSalt) + atlasId + "", ""))), atlasId);
                Pair<Key, String> atlasImageKey = this.context.textureMapper.findAtlasKey(atlasKey);
                if (atlasImageKey != null) {
                    Path atlasTargetPath = this.context.rootPath.relativize(this.outputRoot.resolve(atlasImageKey.left().namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(decryptString(-1411623900 - -(char) -18965, 1411623900 - (char) -19013, (int) modelSalt)).resolve(decryptString(-1411623900 - -(char) -18976, -1411623900 - -(char) -2798, (int) modelSalt)).resolve(atlasImageKey.right()).resolve(atlasImageKey.left().value() + decryptString(-1411623900 - -(char) -18949, 1411623900 - (char) -2780, (int) modelSalt)));
                    try {
                        this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(atlasTargetPath.toString(), atlasData)));
                        handled = true;
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18969, -1411623900 - -(char) -8676, (int) modelSalt) + file + "", e);
                    }
                }
            }
            if (!handled) {
                Path targetPath = this.context.rootPath.relativize(file);
                try {
                    this.pendingEntries.add(this.context.readFileAsync(file, modelSaltB).thenApply(atlasData -> Pair.of(targetPath.toString(), atlasData)));
                } catch (IOException e) {
                    throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18970, -1411492830 + -(char) -6258, (int) modelSalt) + file + "");
                }
            }
            this.unhandledFiles.add(file);
        } else if (FileUtils.isMcMetaFile(file)) {
            Key metadataKey = Key.of(this.namespace, FileUtils.pathWithoutExtension(FileUtils.pathWithoutExtension(CharacterUtils.replaceBackslashWithSlash(this.inputRoot.relativize(file).toString()))));
            Key atlasKey = this.context.textureMapper.findSecondaryKey(metadataKey);
            if (atlasKey == null) {
                atlasKey = this.context.textureMapper.findPrimaryKey(metadataKey);
            }
            Path targetPath = atlasKey != null ? this.context.rootPath.relativize(this.outputRoot.resolve(atlasKey.namespace()).resolve(decryptString(-1411623900 - -(char) -18974, 1411492830 + (char) -8245, (int) modelSalt)).resolve(atlasKey.value() + decryptString(-1411623900 - -(char) -18952, -1411623900 - -(char) -1537, (int) modelSalt))) : this.context.rootPath.relativize(file);
            try {
                this.context.writeMetadata(targetPath.toString(), this.context.readMetadata(modelSaltC, file), this.countingStream, this.elements::add, modelSaltA);
                this.directoryConsumer.accept(targetPath.getParent());
            } catch (IOException e) {
                throw new ResourcePackGenerationException(decryptString(-1411623900 - -(char) -18967, -1411623900 - -(char) -11955, (int) modelSalt) + file + "", e);
            }
            this.unhandledFiles.add(file);
        }
        return FileVisitResult.CONTINUE;
    }

    private static final String[] encryptedStrings, decryptedStrings;

    static {
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        boolean lastBlock = false;

        // 按长度前缀分段读取并异或还原
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int xorKey;
                switch (charIndex % 7) {
                    case 0:
                        xorKey = 87;
                        break;
                    case 1:
                        xorKey = 8;
                        break;
                    case 2:
                        xorKey = 90;
                        break;
                    case 3:
                        xorKey = 77;
                        break;
                    case 4:
                        xorKey = 90;
                        break;
                    case 5:
                        xorKey = 95;
                        break;
                    default:
                        xorKey = 17;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ xorKey);
                charIndex++;
            } while (charIndex < chars.length);

            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            lastBlock = true;
        }

        encryptedStrings = strings;
        decryptedStrings = new String[19];
    }

    private static String decryptString(final int id, final int seed, final int key) {
        final int slot = (id ^ key ^ 0xffff8b8c) & 0xffff;

        if (decryptedStrings[slot] == null) {
            final char[] chars = encryptedStrings[slot].toCharArray();

            int offset;
            switch (chars[0] & 0xFF) {
                case 0:
                    offset = 51;
                    break;
                case 1:
                    offset = 28;
                    break;
                case 2:
                    offset = 213;
                    break;
                case 3:
                    offset = 61;
                    break;
                case 4:
                    offset = 156;
                    break;
                case 5:
                    offset = 216;
                    break;
                case 6:
                    offset = 147;
                    break;
                case 7:
                    offset = 91;
                    break;
                case 8:
                    offset = 210;
                    break;
                case 9:
                    offset = 202;
                    break;
                case 10:
                    offset = 225;
                    break;
                case 11:
                    offset = 237;
                    break;
                case 12:
                    offset = 250;
                    break;
                case 13:
                    offset = 107;
                    break;
                case 14:
                    offset = 54;
                    break;
                case 15:
                    offset = 106;
                    break;
                case 16:
                    offset = 209;
                    break;
                case 17:
                    offset = 97;
                    break;
                case 18:
                    offset = 248;
                    break;
                case 19:
                    offset = 184;
                    break;
                case 20:
                    offset = 161;
                    break;
                case 21:
                    offset = 68;
                    break;
                case 22:
                    offset = 82;
                    break;
                case 23:
                    offset = 63;
                    break;
                case 24:
                    offset = 245;
                    break;
                case 25:
                    offset = 77;
                    break;
                case 26:
                    offset = 149;
                    break;
                case 27:
                    offset = 74;
                    break;
                case 28:
                    offset = 92;
                    break;
                case 29:
                    offset = 220;
                    break;
                case 30:
                    offset = 150;
                    break;
                case 31:
                    offset = 13;
                    break;
                case 32:
                    offset = 197;
                    break;
                case 33:
                    offset = 137;
                    break;
                case 34:
                    offset = 27;
                    break;
                case 35:
                    offset = 70;
                    break;
                case 36:
                    offset = 127;
                    break;
                case 37:
                    offset = 110;
                    break;
                case 38:
                    offset = 195;
                    break;
                case 39:
                    offset = 255;
                    break;
                case 40:
                    offset = 151;
                    break;
                case 41:
                    offset = 169;
                    break;
                case 42:
                    offset = 113;
                    break;
                case 43:
                    offset = 167;
                    break;
                case 44:
                    offset = 29;
                    break;
                case 45:
                    offset = 72;
                    break;
                case 46:
                    offset = 48;
                    break;
                case 47:
                    offset = 181;
                    break;
                case 48:
                    offset = 143;
                    break;
                case 49:
                    offset = 20;
                    break;
                case 50:
                    offset = 126;
                    break;
                case 51:
                    offset = 222;
                    break;
                case 52:
                    offset = 121;
                    break;
                case 53:
                    offset = 80;
                    break;
                case 54:
                    offset = 19;
                    break;
                case 55:
                    offset = 83;
                    break;
                case 56:
                    offset = 215;
                    break;
                case 57:
                    offset = 136;
                    break;
                case 58:
                    offset = 102;
                    break;
                case 59:
                    offset = 134;
                    break;
                case 60:
                    offset = 185;
                    break;
                case 61:
                    offset = 15;
                    break;
                case 62:
                    offset = 38;
                    break;
                case 63:
                    offset = 253;
                    break;
                case 64:
                    offset = 252;
                    break;
                case 65:
                    offset = 66;
                    break;
                case 66:
                    offset = 146;
                    break;
                case 67:
                    offset = 175;
                    break;
                case 68:
                    offset = 101;
                    break;
                case 69:
                    offset = 193;
                    break;
                case 70:
                    offset = 157;
                    break;
                case 71:
                    offset = 171;
                    break;
                case 72:
                    offset = 219;
                    break;
                case 73:
                    offset = 217;
                    break;
                case 74:
                    offset = 145;
                    break;
                case 75:
                    offset = 236;
                    break;
                case 76:
                    offset = 138;
                    break;
                case 77:
                    offset = 139;
                    break;
                case 78:
                    offset = 114;
                    break;
                case 79:
                    offset = 57;
                    break;
                case 80:
                    offset = 88;
                    break;
                case 81:
                    offset = 1;
                    break;
                case 82:
                    offset = 8;
                    break;
                case 83:
                    offset = 90;
                    break;
                case 84:
                    offset = 89;
                    break;
                case 85:
                    offset = 206;
                    break;
                case 86:
                    offset = 33;
                    break;
                case 87:
                    offset = 231;
                    break;
                case 88:
                    offset = 58;
                    break;
                case 89:
                    offset = 3;
                    break;
                case 90:
                    offset = 71;
                    break;
                case 91:
                    offset = 221;
                    break;
                case 92:
                    offset = 198;
                    break;
                case 93:
                    offset = 96;
                    break;
                case 94:
                    offset = 39;
                    break;
                case 95:
                    offset = 176;
                    break;
                case 96:
                    offset = 201;
                    break;
                case 97:
                    offset = 128;
                    break;
                case 98:
                    offset = 95;
                    break;
                case 99:
                    offset = 186;
                    break;
                case 100:
                    offset = 155;
                    break;
                case 101:
                    offset = 243;
                    break;
                case 102:
                    offset = 94;
                    break;
                case 103:
                    offset = 163;
                    break;
                case 104:
                    offset = 34;
                    break;
                case 105:
                    offset = 2;
                    break;
                case 106:
                    offset = 239;
                    break;
                case 107:
                    offset = 93;
                    break;
                case 108:
                    offset = 65;
                    break;
                case 109:
                    offset = 224;
                    break;
                case 110:
                    offset = 60;
                    break;
                case 111:
                    offset = 52;
                    break;
                case 112:
                    offset = 111;
                    break;
                case 113:
                    offset = 35;
                    break;
                case 114:
                    offset = 73;
                    break;
                case 115:
                    offset = 40;
                    break;
                case 116:
                    offset = 241;
                    break;
                case 117:
                    offset = 173;
                    break;
                case 118:
                    offset = 119;
                    break;
                case 119:
                    offset = 43;
                    break;
                case 120:
                    offset = 165;
                    break;
                case 121:
                    offset = 12;
                    break;
                case 122:
                    offset = 103;
                    break;
                case 123:
                    offset = 177;
                    break;
                case 124:
                    offset = 5;
                    break;
                case 125:
                    offset = 132;
                    break;
                case 126:
                    offset = 31;
                    break;
                case 127:
                    offset = 41;
                    break;
                case 128:
                    offset = 130;
                    break;
                case 129:
                    offset = 62;
                    break;
                case 130:
                    offset = 24;
                    break;
                case 131:
                    offset = 122;
                    break;
                case 132:
                    offset = 115;
                    break;
                case 133:
                    offset = 99;
                    break;
                case 134:
                    offset = 81;
                    break;
                case 135:
                    offset = 211;
                    break;
                case 136:
                    offset = 208;
                    break;
                case 137:
                    offset = 144;
                    break;
                case 138:
                    offset = 226;
                    break;
                case 139:
                    offset = 6;
                    break;
                case 140:
                    offset = 108;
                    break;
                case 141:
                    offset = 86;
                    break;
                case 142:
                    offset = 154;
                    break;
                case 143:
                    offset = 131;
                    break;
                case 144:
                    offset = 242;
                    break;
                case 145:
                    offset = 232;
                    break;
                case 146:
                    offset = 228;
                    break;
                case 147:
                    offset = 22;
                    break;
                case 148:
                    offset = 112;
                    break;
                case 149:
                    offset = 69;
                    break;
                case 150:
                    offset = 207;
                    break;
                case 151:
                    offset = 36;
                    break;
                case 152:
                    offset = 166;
                    break;
                case 153:
                    offset = 105;
                    break;
                case 154:
                    offset = 240;
                    break;
                case 155:
                    offset = 78;
                    break;
                case 156:
                    offset = 170;
                    break;
                case 157:
                    offset = 56;
                    break;
                case 158:
                    offset = 120;
                    break;
                case 159:
                    offset = 164;
                    break;
                case 160:
                    offset = 174;
                    break;
                case 161:
                    offset = 42;
                    break;
                case 162:
                    offset = 187;
                    break;
                case 163:
                    offset = 192;
                    break;
                case 164:
                    offset = 0;
                    break;
                case 165:
                    offset = 4;
                    break;
                case 166:
                    offset = 10;
                    break;
                case 167:
                    offset = 227;
                    break;
                case 168:
                    offset = 214;
                    break;
                case 169:
                    offset = 116;
                    break;
                case 170:
                    offset = 233;
                    break;
                case 171:
                    offset = 194;
                    break;
                case 172:
                    offset = 124;
                    break;
                case 173:
                    offset = 178;
                    break;
                case 174:
                    offset = 235;
                    break;
                case 175:
                    offset = 23;
                    break;
                case 176:
                    offset = 50;
                    break;
                case 177:
                    offset = 212;
                    break;
                case 178:
                    offset = 140;
                    break;
                case 179:
                    offset = 104;
                    break;
                case 180:
                    offset = 125;
                    break;
                case 181:
                    offset = 249;
                    break;
                case 182:
                    offset = 168;
                    break;
                case 183:
                    offset = 234;
                    break;
                case 184:
                    offset = 158;
                    break;
                case 185:
                    offset = 251;
                    break;
                case 186:
                    offset = 141;
                    break;
                case 187:
                    offset = 84;
                    break;
                case 188:
                    offset = 191;
                    break;
                case 189:
                    offset = 142;
                    break;
                case 190:
                    offset = 117;
                    break;
                case 191:
                    offset = 59;
                    break;
                case 192:
                    offset = 160;
                    break;
                case 193:
                    offset = 79;
                    break;
                case 194:
                    offset = 44;
                    break;
                case 195:
                    offset = 32;
                    break;
                case 196:
                    offset = 16;
                    break;
                case 197:
                    offset = 182;
                    break;
                case 198:
                    offset = 133;
                    break;
                case 199:
                    offset = 55;
                    break;
                case 200:
                    offset = 199;
                    break;
                case 201:
                    offset = 7;
                    break;
                case 202:
                    offset = 118;
                    break;
                case 203:
                    offset = 47;
                    break;
                case 204:
                    offset = 21;
                    break;
                case 205:
                    offset = 49;
                    break;
                case 206:
                    offset = 135;
                    break;
                case 207:
                    offset = 53;
                    break;
                case 208:
                    offset = 244;
                    break;
                case 209:
                    offset = 123;
                    break;
                case 210:
                    offset = 46;
                    break;
                case 211:
                    offset = 190;
                    break;
                case 212:
                    offset = 230;
                    break;
                case 213:
                    offset = 11;
                    break;
                case 214:
                    offset = 203;
                    break;
                case 215:
                    offset = 188;
                    break;
                case 216:
                    offset = 129;
                    break;
                case 217:
                    offset = 109;
                    break;
                case 218:
                    offset = 37;
                    break;
                case 219:
                    offset = 153;
                    break;
                case 220:
                    offset = 196;
                    break;
                case 221:
                    offset = 254;
                    break;
                case 222:
                    offset = 14;
                    break;
                case 223:
                    offset = 246;
                    break;
                case 224:
                    offset = 85;
                    break;
                case 225:
                    offset = 204;
                    break;
                case 226:
                    offset = 98;
                    break;
                case 227:
                    offset = 75;
                    break;
                case 228:
                    offset = 179;
                    break;
                case 229:
                    offset = 30;
                    break;
                case 230:
                    offset = 205;
                    break;
                case 231:
                    offset = 162;
                    break;
                case 232:
                    offset = 180;
                    break;
                case 233:
                    offset = 17;
                    break;
                case 234:
                    offset = 67;
                    break;
                case 235:
                    offset = 18;
                    break;
                case 236:
                    offset = 200;
                    break;
                case 237:
                    offset = 148;
                    break;
                case 238:
                    offset = 218;
                    break;
                case 239:
                    offset = 87;
                    break;
                case 240:
                    offset = 100;
                    break;
                case 241:
                    offset = 25;
                    break;
                case 242:
                    offset = 26;
                    break;
                case 243:
                    offset = 183;
                    break;
                case 244:
                    offset = 45;
                    break;
                case 245:
                    offset = 64;
                    break;
                case 246:
                    offset = 152;
                    break;
                case 247:
                    offset = 172;
                    break;
                case 248:
                    offset = 189;
                    break;
                case 249:
                    offset = 159;
                    break;
                case 250:
                    offset = 9;
                    break;
                case 251:
                    offset = 229;
                    break;
                case 252:
                    offset = 223;
                    break;
                case 253:
                    offset = 76;
                    break;
                case 254:
                    offset = 247;
                    break;
                default:
                    offset = 238;
                    break;
            }

            final int mixed = seed ^ key;
            int evenKey = (mixed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xFF;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xFF;
                }
            }

            decryptedStrings[slot] = new String(chars).intern();
        }

        return decryptedStrings[slot];
    }
}
