/*
 * Encodes a BufferedImage as a PNG byte stream: the signature, an IHDR header, then either a
 * palette payload (PLTE, an optional tRNS and IDAT chunks) or direct-colour IDAT chunks, and
 * finally IEND. writePng drives the work: it converts the image if needed, collects colour
 * statistics, builds both encodings where allowed, keeps the smaller one and writes the chunks in
 * order. Almost every constant is fetched through decodeInt or decodeString, which read tables
 * filled once by the static initializer and cache each result by slot. Each method takes a long
 * seed and passes seeds derived by XOR with fixed values to its callees, so changing one XOR
 * constant changes every value fetched below it. With scrambleChecksums set, chunk CRCs are
 * written as zero and the zlib Adler-32 trailer is overwritten.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import net.lanrania.craftengine.core.plugin.config.Config;
import net.lanrania.craftengine.core.util.Pair;
import net.lanrania.craftengine.core.util.zopfli.Options;
import net.lanrania.craftengine.core.util.zopfli.ZopfliOutputStream;

/**
 * Each instance holds one image and its encoding options; the Random is read only inside
 * writeZlibChecksum, after that method has checked scrambleChecksums.
 */
class PngEncoder {
    // XOR keys applied by character position when the string table is loaded
    private static final int[] CHAR_KEYS = {96, 116, 88, 99, 67, 19, 2};
    // Base key chosen by the first character of an encoded string
    private static final int[] STRING_KEY_TABLE = {
            146, 151, 33, 250, 233, 16, 205, 231, 201, 51,
            224, 246, 23, 158, 115, 221, 72, 14, 204, 34,
            251, 113, 126, 218, 88, 104, 137, 211, 170, 185,
            7, 144, 225, 17, 171, 206, 18, 82, 19, 26,
            178, 142, 28, 222, 100, 182, 133, 80, 97, 192,
            21, 230, 196, 123, 114, 29, 168, 53, 200, 116,
            195, 70, 99, 54, 227, 175, 39, 154, 111, 84,
            46, 122, 92, 108, 147, 199, 164, 5, 167, 117,
            172, 49, 140, 67, 96, 214, 216, 9, 247, 58,
            217, 202, 79, 241, 13, 243, 43, 210, 1, 215,
            169, 12, 81, 249, 25, 119, 223, 32, 66, 181,
            190, 240, 3, 163, 207, 83, 198, 234, 177, 10,
            209, 91, 125, 40, 24, 69, 120, 118, 141, 188,
            15, 135, 161, 36, 78, 68, 105, 131, 153, 255,
            180, 208, 165, 22, 62, 76, 56, 159, 107, 48,
            160, 50, 129, 102, 47, 245, 71, 134, 226, 220,
            148, 57, 138, 95, 232, 228, 59, 183, 252, 189,
            162, 61, 64, 242, 253, 130, 236, 35, 237, 110,
            235, 77, 103, 239, 139, 191, 90, 94, 155, 112,
            174, 166, 0, 212, 41, 74, 127, 149, 93, 11,
            85, 187, 132, 194, 145, 150, 186, 238, 193, 254,
            31, 60, 55, 106, 101, 109, 128, 152, 176, 229,
            2, 75, 179, 203, 44, 213, 20, 6, 248, 38,
            87, 197, 30, 37, 65, 219, 173, 52, 8, 157,
            98, 89, 63, 42, 86, 136, 73, 124, 143, 184,
            121, 156, 45, 244, 4, 27
    };

    /**
     * Built in the static initializer from decoded bytes and written first by writePng, before any
     * chunk.
     */
    private static final byte[] pngSignature;
    /**
     * The chunk type fields below are the UTF-8 bytes of decoded strings, and writeChunk writes
     * them between the length and the data.
     */
    private static final byte[] idatChunkType;
    private static final byte[] iendChunkType;
    private static final byte[] trnsChunkType;
    private static final byte[] plteChunkType;
    private static final byte[] ihdrChunkType;
    /**
     * Parallel to decodedStrings: decodeString reads a slot here once and caches the result in the
     * same slot there.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    /**
     * Holds raw table values that decodeInt XORs with its key argument; the matching
     * decodedNumbers slot stays null until the first request, so null means "not decoded yet".
     */
    private static final long[] encodedNumbers;
    private static final Integer[] decodedNumbers;
    /**
     * ANDed with the Adler-32 value before writeZlibChecksum stores it in the zlib trailer.
     */
    private static final long adlerMask;

    private final BufferedImage image;

    private final boolean scrambleChecksums;
    private final Random random;
    /**
     * Fixed at construction from Config, so later config changes do not affect an existing
     * encoder, while the iteration count is still read from Config on every compression.
     */
    private final boolean zopfliEnabled;

    static {
        try {
            // XORed into every table number and into adlerMask; its int truncation is the third
            // argument of each decodeString call made here.
            long key = 84730624867573L;

            // string table: a 4-char first entry, then entries prefixed by their length
            String[] strings = new String[6];
            // Each encoded string holds several entries: the first is 4 characters long, and each
            // later one is preceded by a single character whose code gives that entry's length.
            int stringCount = 0;
            for (String encoded : new String[]{"", ""}) {
                int position = 0;
                int chunkLength = 4;
                while (true) {
                    char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        // The key cycles with the position inside the entry, so the character at
                        // index 8 of an entry uses CHAR_KEYS[1].
                        chars[j] ^= CHAR_KEYS[j % 7];
                    }
                    strings[stringCount++] = new String(chars).intern();
                    position += chunkLength;
                    if (position >= encoded.length()) {
                        break;
                    }
                    // Reads the next entry's length before skipping past it, so position then
                    // points at that entry's first character.
                    chunkLength = encoded.charAt(position);
                    position++;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[6];

            // number table: big-endian 8-byte blocks
            long[] numbers = new long[26];
            int numberCount = 0;
            for (String encoded : new String[]{"", ""}) {
                int position = 0;
                do {
                    // Every 8 characters form one big-endian long, with the first byte in the top
                    // position.
                    byte[] bytes = encoded.substring(position, position + 8).getBytes("");
                    position += 8;
                    long value = (bytes[0] & 0xffL) << 56 | (bytes[1] & 0xffL) << 48
                            | (bytes[2] & 0xffL) << 40 | (bytes[3] & 0xffL) << 32
                            | (bytes[4] & 0xffL) << 24 | (bytes[5] & 0xffL) << 16
                            | (bytes[6] & 0xffL) << 8 | bytes[7] & 0xffL;
                    // The XOR with key is undone later when decodeInt applies its own key, which
                    // already carries this same key.
                    numbers[numberCount++] = value ^ key;
                } while (position < encoded.length());
            }
            encodedNumbers = numbers;
            decodedNumbers = new Integer[26];
            adlerMask = 0x4d0f1d34030aL ^ key;

            // The signature length and each byte come from decodeInt; the last two stores use
            // decoded indices rather than literals.
            byte[] signature = new byte[decodeInt(20705, 0x10e95635c88b03ebL ^ key)];
            signature[0] = (byte) decodeInt(11417, 0x1b6c744b3126ff96L ^ key);
            signature[1] = (byte) decodeInt(9168, 0x30ebedb78a19f0ddL ^ key);
            signature[2] = (byte) decodeInt(11428, 0x5c92ea4b442e7fb2L ^ key);
            signature[3] = (byte) decodeInt(5573, 0x337bc8a8c2fd46cbL ^ key);
            signature[4] = (byte) decodeInt(5812, 0x50d4233ed0a9c5b0L ^ key);
            signature[5] = (byte) decodeInt(22339, 0x1eeb95c1f150444L ^ key);
            signature[decodeInt(31374, 0x6a5a03841a422982L ^ key)] = (byte) decodeInt(18335, 0x82b394fd3579497L ^ key);
            // Uses the same index and key as signature[5], so it stores the same byte value.
            signature[decodeInt(19482, 0x488285813b939f1cL ^ key)] = (byte) decodeInt(22339, 0x1eeb95c1f150444L ^ key);
            pngSignature = signature;
            // decodeString picks the slot from the first argument XOR the third, and builds its
            // character keys from the second XOR the third.
            idatChunkType = decodeString(489939660 + 9526, -489939660 - 27234, (int) key).getBytes(StandardCharsets.UTF_8);
            iendChunkType = decodeString(489939660 + 9528, 489939660 + 15038, (int) key).getBytes(StandardCharsets.UTF_8);
            trnsChunkType = decodeString(489939660 + 9525, 489939660 + (char) -27841, (int) key).getBytes(StandardCharsets.UTF_8);
            plteChunkType = decodeString(489939660 + 9529, -489939660 - 22138, (int) key).getBytes(StandardCharsets.UTF_8);
            ihdrChunkType = decodeString(489939660 + 9524, 489939660 + 13535, (int) key).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            // Any failure is rethrown unchanged; because it escapes a static initializer, the JVM
            // wraps non-Error throwables in ExceptionInInitializerError and the class cannot be
            // used afterwards.
            throw sneakyThrow(throwable);
        }
    }

    public PngEncoder(long seed, BufferedImage image, boolean scrambleChecksums, Random random) {
        this.image = image;
        this.scrambleChecksums = scrambleChecksums;
        this.random = random;
        this.zopfliEnabled = Config.optimizeTexture() && Config.optimizeResourcePack();
    }

    /**
     * Returns false at the first pixel whose three colour components, each taken by a decoded
     * shift and mask, differ; alpha is ignored, and an image with zero width or height counts as
     * greyscale.
     */
    private boolean isGreyscale(BufferedImage image, long seed) {
        int width = image.getWidth();
        int height = image.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int red = decodeInt(13656, 0x4e0a222cc36a7bf4L ^ seed) & rgb >> decodeInt(17298, 0x4c03f1b8368b8d26L ^ seed);
                int green = decodeInt(13656, 0x4e0a222cc36a7bf4L ^ seed) & rgb >> decodeInt(20705, 0x10e933c0d0761e47L ^ seed);
                int blue = decodeInt(13656, 0x4e0a222cc36a7bf4L ^ seed) & rgb >> 0;
                if (red != green || red != blue) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Closes the given stream once IEND is written, so callers must not write to it afterwards.
     */
    public void writePng(OutputStream stream, long seed) throws IOException {
        long longPart = seed ^ 0x5221ebbe751eL;
        long iendSeed = seed ^ 0x6275ccd83419L;
        long statsSeed = seed ^ 0x136229fbfe0dL;
        long convertSeed = seed ^ 0x64e281c2df02L;
        long mask = seed ^ 0x490b7df202afL;

        // Splits longPart into its top 32 bits, the byte at bits 24 to 31 and the low 24 bits;
        // writeIhdrChunk ORs them back into the same long, so the split loses nothing.
        int chunkLength = (int) (longPart >>> 32);
        int chunkType = (int) (longPart << 32 >>> 56);
        int crcInt = (int) (longPart << 40 >>> 40);
        // The split is 16, 32 and 16 bits; collectColorStats shifts each part back into place and
        // rebuilds statsSeed exactly.
        int statsKeyHigh = (int) (statsSeed >>> 48);
        int statsKeyMid = (int) (statsSeed << 16 >>> 32);
        int statsKeyLow = (int) (statsSeed << 48 >>> 48);

        BufferedImage optimizedImage = convertToRgba(convertSeed, this.image);
        int width = optimizedImage.getWidth();
        int height = optimizedImage.getHeight();
        // The statistics decide whether a palette is attempted, whether alpha is written, and
        // whether scanlines carry one grey value or three components.
        ColorStats stats = collectColorStats((short) statsKeyHigh, statsKeyMid, (short) statsKeyLow, optimizedImage);
        KeyedBlob blob = encodeImage(mask, optimizedImage, stats);
        // The blob's two leading fields carry the choices made in encodeImage, while compression,
        // filter and interlace are fixed at zero and NONE.
        ImageHeader header = new ImageHeader(width, height, blob.version, blob.owner, (byte) 0, (byte) 0, CompressionMode.NONE);

        // PNG requires this order: the signature, IHDR first, PLTE and tRNS before the image data,
        // and IEND last.
        stream.write(pngSignature);
        writeIhdrChunk(chunkLength, (byte) chunkType, stream, crcInt, header);
        stream.write(blob.payload);
        writeIendChunk(iendSeed, stream);
        stream.close();
    }

    /**
     * Builds two frequency maps keyed by the full packed pixel, so two pixels that differ only in
     * alpha are counted as separate colours.
     */
    private ColorStats collectColorStats(short keyHigh, int keyMid, short keyLow, BufferedImage image) {
        long seed = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
        long longPart = seed ^ 0x531228bd4cfbL;
        int width = image.getWidth();
        int height = image.getHeight();
        boolean greyscale = isGreyscale(image, longPart);
        Map<Integer, Integer> colorFreq = new HashMap<>();
        Map<Integer, Integer> alphaColorFreq = new HashMap<>();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                int alpha = argb >> decodeInt(26021, 0x68736caf3671e7ecL ^ seed) & decodeInt(13656, 0x4e0a713eebd7370fL ^ seed);
                // The extracted component is compared with the same decoded value that served as
                // its mask; pixels matching it go to colorFreq, and all others go to
                // alphaColorFreq.
                if (alpha == decodeInt(13656, 0x4e0a713eebd7370fL ^ seed)) {
                    colorFreq.put(argb, colorFreq.getOrDefault(argb, 0) + 1);
                } else {
                    alphaColorFreq.put(argb, alphaColorFreq.getOrDefault(argb, 0) + 1);
                }
            }
        }
        return new ColorStats(colorFreq, alphaColorFreq, greyscale);
    }

    /**
     * Returns the original image unless its type equals one of two decoded type codes; only those
     * types are redrawn into a new image of a third decoded type.
     */
    private BufferedImage convertToRgba(long seed, BufferedImage image) {
        int type = image.getType();
        if (type != decodeInt(10865, 0x3a469582e39d8934L ^ seed) && type != decodeInt(29173, 0x69ae77a097afd2a6L ^ seed)) {
            return image;
        }
        // The quality hints, with dithering disabled, keep drawImage from adding dithered colours
        // that would raise the colour count and spoil palette selection.
        BufferedImage convertedImage = new BufferedImage(image.getWidth(), image.getHeight(), decodeInt(30504, 0x4c7ba60e693bd469L ^ seed));
        Graphics2D graphics = convertedImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return convertedImage;
    }

    /**
     * The direct encoding is always built first; the palette encoding is built only for images
     * with few colours and is kept only when its bytes, including the PLTE and tRNS chunks, are
     * strictly fewer.
     */
    private KeyedBlob encodeImage(long seed, BufferedImage image, ColorStats stats) throws IOException {
        long longPart = seed ^ 0x119239128088L;
        long indexedSeed = seed ^ 0x5e09287e245aL;
        long mask = seed ^ 0x42720a8b0ff9L;

        byte[] directImageData = compressScanlines(longPart, image, stats.hasAlpha(), stats.isGreyscale());
        // a palette is only tried for few colours and kept when it is smaller
        if (stats.colorCount() <= decodeInt(3013, 0x7850c9d4b03ef52bL ^ seed)) {
            Pair<PixelTransform, byte[]> transformed = buildFilteredPayload(indexedSeed, image, stats);
            byte[] data = transformed.right();
            // A tie keeps the direct encoding.
            if (directImageData.length > data.length) {
                return new KeyedBlob(ColorType.INDEXED_COLOR, (byte) transformed.left().bitDepth(mask), data);
            }
        }
        if (stats.isGreyscale()) {
            // The greyscale and true-colour branches use the same decoded bit depth, and hasAlpha
            // selects the variant of each colour type.
            return new KeyedBlob(stats.hasAlpha() ? ColorType.GREYSCALE_WITH_ALPHA : ColorType.GREYSCALE, (byte) decodeInt(20705, 0x10e93abbacc2ae1eL ^ seed), directImageData);
        }
        return new KeyedBlob(stats.hasAlpha() ? ColorType.TRUE_COLOR_WITH_ALPHA : ColorType.TRUE_COLOR, (byte) decodeInt(20705, 0x10e93abbacc2ae1eL ^ seed), directImageData);
    }

    /**
     * Returns finished IDAT chunk bytes, not a bare zlib stream.
     */
    private byte[] compressScanlines(long seed, BufferedImage image, boolean hasAlpha, boolean stripColorIfGreyscale) throws IOException {
        long longPart = seed ^ 0x41c3037bc5cL;
        long scanlineSeed = seed ^ 0x47b9e51c9252L;
        long zopfliSeed = seed ^ 0x69b6ac1549d9L;

        byte[] rawData = buildScanlines(image, scanlineSeed, hasAlpha, stripColorIfGreyscale);
        int compressionLevel = zopfliEnabled ? Config.zopfliIterations() : 0;
        // Zopfli runs only when both optimisation settings were on at construction and Config
        // gives a positive iteration count; otherwise Deflater is used.
        if (compressionLevel > 0) {
            return zopfliCompress(rawData, zopfliSeed, compressionLevel);
        }
        return deflateCompress(rawData, longPart);
    }

    /**
     * Each row starts with one filter-type byte for NONE, followed per pixel by one grey byte or
     * three colour bytes, plus an alpha byte when hasAlpha is set.
     */
    private byte[] buildScanlines(BufferedImage image, long seed, boolean hasAlpha, boolean stripColorIfGreyscale) {
        ByteArrayOutputStream rawStream = new ByteArrayOutputStream();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixelBuffer = new int[width];

        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, pixelBuffer, 0, width);
            rawStream.write(FilterType.NONE.ordinal());
            for (int x = 0; x < width; x++) {
                int pixel = pixelBuffer[x];
                int alpha = decodeInt(13656, 0x4e0a7d7c63d0d977L ^ seed) & pixel >> decodeInt(529, 0x2f56ce8d18e8ee29L ^ seed);
                int red = decodeInt(13656, 0x4e0a7d7c63d0d977L ^ seed) & pixel >> decodeInt(24602, 0x6bde773642850c36L ^ seed);
                int green = decodeInt(13656, 0x4e0a7d7c63d0d977L ^ seed) & pixel >> decodeInt(10394, 0x6b96c3b9eb0ac4afL ^ seed);
                int blue = decodeInt(13656, 0x4e0a7d7c63d0d977L ^ seed) & pixel >> 0;
                if (stripColorIfGreyscale) {
                    // Integer average: components 10, 11 and 13 give 34 / 3 = 11. Callers pass
                    // isGreyscale here, so all three components are equal and the average equals
                    // each of them.
                    int grey = (red + green + blue) / 3;
                    rawStream.write(grey);
                } else {
                    rawStream.write(red);
                    rawStream.write(green);
                    rawStream.write(blue);
                }
                if (hasAlpha) {
                    rawStream.write(alpha);
                }
            }
        }
        return rawStream.toByteArray();
    }

    /**
     * Writes PLTE, then tRNS when the image has non-opaque pixels, then the compressed indexed
     * rows as IDAT chunks, all into one buffer so that encodeImage can compare total sizes.
     */
    private Pair<PixelTransform, byte[]> buildFilteredPayload(long seed, BufferedImage image, ColorStats stats) throws IOException {
        long transformSeed = seed ^ 0x4f5b3cdd3259L;
        long deflateSeed = seed ^ 0x4b87215b188eL;
        long trnsSeed = seed ^ 0x4451fb087886L;
        long plteSeed = seed ^ 0x5de6e480caaeL;
        long rowsSeed = seed ^ 0x53bc418dc8e9L;
        long indexMapSeed = seed ^ 0x7bb22e1f254fL;
        long zopfliSeed = seed ^ 0x262dbd79ed0bL;

        // Split into 32, 16 and 16 bits; writeTrnsChunk shifts them back and rebuilds trnsSeed
        // exactly.
        int trnsKeyHigh = (int) (trnsSeed >>> 32);
        int trnsKeyMid = (int) (trnsSeed << 32 >>> 48);
        int trnsKeyLow = (int) (trnsSeed << 48 >>> 48);

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        PixelTransform transform;

        // Translucent colours require the transform built from both colour maps; opaque-only
        // images use an index map of the opaque colours and need no tRNS chunk.
        if (stats.hasAlpha()) {
            transform = new FilteredPixelTransform(stats.opaqueColors, stats.translucentColors, transformSeed);
            writePlteChunk(plteSeed, payload, transform);
            writeTrnsChunk(trnsKeyHigh, (short) trnsKeyMid, payload, transform, (char) trnsKeyLow);
        } else {
            transform = new IntIndexMap(indexMapSeed, stats.opaqueColors);
            writePlteChunk(plteSeed, payload, transform);
        }

        byte[] filteredRows = filterRows(image, rowsSeed, transform);
        int compressionLevel = zopfliEnabled ? Config.zopfliIterations() : 0;
        byte[] compressed;
        if (compressionLevel > 0) {
            compressed = zopfliCompress(filteredRows, zopfliSeed, compressionLevel);
        } else {
            compressed = deflateCompress(filteredRows, deflateSeed);
        }
        payload.write(compressed);
        return Pair.of(transform, payload.toByteArray());
    }

    /**
     * Each row starts with a NONE filter byte; the transform's bit depth picks the packer, and any
     * depth other than 1, 2 or 4 falls back to one byte per pixel.
     */
    private byte[] filterRows(BufferedImage image, long seed, PixelTransform transform) {
        long eightBitSeed = seed ^ 0x4f53f2fa7decL;
        long fourBitSeed = seed ^ 0x40f4f2505690L;
        long twoBitSeed = seed ^ 0x7aa59d0ac3f0L;
        long oneBitSeed = seed ^ 0xe72cca1095bL;
        long bitDepthSeed = seed ^ 0x4fc76378e34aL;

        int width = image.getWidth();
        int height = image.getHeight();
        int bitDepth = transform.bitDepth(bitDepthSeed);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int[] rowBuffer = new int[width];

        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, rowBuffer, 0, width);
            stream.write(FilterType.NONE.ordinal());
            switch (bitDepth) {
                case 1 -> packOneBitRow(rowBuffer, width, stream, oneBitSeed, transform);
                case 2 -> packTwoBitRow(rowBuffer, twoBitSeed, width, stream, transform);
                case 4 -> packFourBitRow(rowBuffer, fourBitSeed, width, stream, transform);
                default -> packEightBitRow(eightBitSeed, rowBuffer, width, stream, transform);
            }
        }
        return stream.toByteArray();
    }

    private void packEightBitRow(long seed, int[] rowBuffer, int width, ByteArrayOutputStream stream, PixelTransform transform) {
        long longPart = seed ^ 0x612ebc61d2beL;
        // Splits the seed into its upper 56 bits and its low byte, the two keys indexOf expects;
        // the other packers split their seeds the same way.
        long indexSeed = longPart >>> 8;
        int indexKey = (int) (longPart << 56 >>> 56);
        for (int i = 0; i < width; i++) {
            int mappedValue = transform.indexOf(indexSeed, rowBuffer[i], (byte) indexKey);
            stream.write(decodeInt(13656, 0x4e0a69b124d75af2L ^ seed) & mappedValue);
        }
    }

    private void packFourBitRow(int[] rowBuffer, long seed, int width, ByteArrayOutputStream stream, PixelTransform transform) {
        long longPart = seed ^ 0x6e89bccbf9c2L;
        long indexSeed = longPart >>> 8;
        int indexKey = (int) (longPart << 56 >>> 56);
        // Packs two indices per byte with the first pixel in the high nibble; for width 3 this
        // gives (p0 << 4 | p1) and then (p2 << 4), with the unused low nibble left zero.
        for (int i = 0; i < width; i += 2) {
            int pairPixel = transform.indexOf(indexSeed, rowBuffer[i], (byte) indexKey);
            if (i + 1 < width) {
                // The second index is ORed in unmasked, so this depth depends on indexOf returning
                // values below 16, or it would spill into the high nibble.
                byte b = (byte) (pairPixel << 4 | transform.indexOf(indexSeed, rowBuffer[i + 1], (byte) indexKey));
                stream.write(b);
            } else {
                stream.write((byte) (pairPixel << 4));
            }
        }
    }

    private void packTwoBitRow(int[] rowBuffer, long seed, int width, ByteArrayOutputStream stream, PixelTransform transform) {
        long longPart = seed ^ 0x54d8d3916ca2L;
        long indexSeed = longPart >>> 8;
        int indexKey = (int) (longPart << 56 >>> 56);
        // Packs four pixels per byte; each index is shifted by a decoded base minus 2 × j and then
        // ANDed with a decoded mask, because & binds more loosely than <<.
        for (int i = 0; i < width; i += 4) {
            int byteValue = 0;
            for (int j = 0; j < 4; j++) {
                // Missing pixels at the end of a row leave their bits zero.
                if (i + j < width) {
                    byteValue |= transform.indexOf(indexSeed, rowBuffer[i + j], (byte) indexKey)
                            << decodeInt(31374, 0x6a5a181a8af2ab34L ^ seed) - j * 2
                            & decodeInt(13656, 0x4e0a5c474b27e4eeL ^ seed);
                }
            }
            stream.write(byteValue);
        }
    }

    private void packOneBitRow(int[] rowBuffer, int width, ByteArrayOutputStream stream, long seed, PixelTransform transform) {
        long longPart = seed ^ 0x200f823aa609L;
        long indexSeed = longPart >>> 8;
        int indexKey = (int) (longPart << 56 >>> 56);
        // i advances by 8 while the inner loop runs a decoded number of times; each pixel's index
        // is shifted left by a decoded base minus j.
        for (int i = 0; i < width; i += 8) {
            int byteValue = 0;
            for (int j = 0; j < decodeInt(20705, 0x10e9397c09904bf6L ^ seed); j++) {
                if (i + j < width) {
                    byteValue |= transform.indexOf(indexSeed, rowBuffer[i + j], (byte) indexKey) << decodeInt(15506, 0x4618f1e96b3c278eL ^ seed) - j;
                }
            }
            stream.write(byteValue);
        }
    }

    private byte[] zopfliCompress(byte[] rawData, long seed, int iterations) throws IOException {
        long longPart = seed ^ 0x18d84dad12c7L;
        long chunkWriterSeed = seed ^ 0x564abbe527f5L;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

        // Closing the stream through try-with-resources finishes the zlib output, which is why
        // tempStream is read only after the block ends.
        try (ZopfliOutputStream zopfliOutputStream = new ZopfliOutputStream(
                tempStream,
                new Options(Options.OutputFormat.ZLIB,
                        Options.BlockSplitting.FIRST,
                        iterations))) {
            zopfliOutputStream.write(rawData);
        } catch (IOException e) {
            // Wraps any write or close failure in a new IOException with a decoded message and
            // keeps the cause.
            throw new IOException(decodeString(-327543930 - -22817, -327543930 - -21962, (int) seed), e);
        }
        byte[] compressed = tempStream.toByteArray();
        // Must run before the chunks are split, since it patches the final four bytes of the whole
        // compressed stream.
        writeZlibChecksum(longPart, compressed);

        // Splits the stream into IDAT chunks of a decoded maximum size; the last chunk takes the
        // remainder, and an empty stream writes no chunk.
        int chunkSize = decodeInt(27996, 0x1b4c2caee38fdae7L ^ seed);
        for (int i = 0; i < compressed.length; i += chunkSize) {
            byte[] chunkData = Arrays.copyOfRange(compressed, i, Math.min(compressed.length, i + chunkSize));
            writeIdatChunk(outputStream, chunkData, chunkWriterSeed);
        }
        return outputStream.toByteArray();
    }

    private byte[] deflateCompress(byte[] rawData, long seed) throws IOException {
        long longPart = seed ^ 0x7572d18fe742L;
        long chunkWriterSeed = seed ^ 0x3be027c7d270L;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        // A Deflater passed in by the caller is not ended when DeflaterOutputStream closes, so the
        // finally block calls end() to release its native resources.
        Deflater deflater = new Deflater(decodeInt(11494, 0x786b02633dc6edbL ^ seed));
        try (DeflaterOutputStream deflaterOutput = new DeflaterOutputStream(tempStream, deflater)) {
            deflaterOutput.write(rawData);
            deflaterOutput.finish();
        } finally {
            deflater.end();
        }
        byte[] compressed = tempStream.toByteArray();
        writeZlibChecksum(longPart, compressed);

        // The chunk size is decoded again on every use, and the same index and key always return
        // the same cached value.
        for (int i = 0; i < compressed.length; i += decodeInt(13380, 0x562498361ec47667L ^ seed)) {
            byte[] chunkData = Arrays.copyOfRange(compressed, i, Math.min(compressed.length, i + decodeInt(13380, 0x562498361ec47667L ^ seed)));
            writeIdatChunk(outputStream, chunkData, chunkWriterSeed);
        }
        return outputStream.toByteArray();
    }

    // Replaces the zlib Adler-32 trailer with the checksum of a random value
    private void writeZlibChecksum(long seed, byte[] compressed) {
        if (!scrambleChecksums) {
            return;
        }
        Adler32 adler32 = new Adler32();
        // Adler32.update(int) uses only the low byte of the random value, so the checksum covers
        // one byte; nextInt(origin, bound) throws if the decoded bound is not positive.
        adler32.update(random.nextInt(0, decodeInt(26556, 0x4cdc2b22bbfdc2daL ^ seed)));

        int checksumOffset = compressed.length;
        int checksum = (int) (adler32.getValue() & adlerMask);
        // The three decoded shifts decide which byte of the checksum lands in each trailer
        // position, and the fourth position takes the unshifted low byte.
        compressed[checksumOffset - 1] = (byte) (checksum >> decodeInt(26021, 0x6873563abad2c0d8L ^ seed));
        compressed[checksumOffset - 2] = (byte) (checksum >> decodeInt(17298, 0x4c03983f9295e6e9L ^ seed));
        compressed[checksumOffset - 3] = (byte) (checksum >> decodeInt(20705, 0x10e95a4774687588L ^ seed));
        compressed[checksumOffset - 4] = (byte) checksum;
    }

    private void writeIdatChunk(OutputStream output, byte[] data, long seed) throws IOException {
        writeChunk(output, seed ^ 0x26168f3df627L, idatChunkType, data);
    }

    private void writeIendChunk(long seed, OutputStream output) throws IOException {
        // IEND carries no data, so writeChunk writes a zero length and computes the CRC over the
        // type alone.
        writeChunk(output, seed ^ 0x230610f52e35L, iendChunkType, null);
    }

    private void writeTrnsChunk(int chunkLength, short chunkType, OutputStream output, PixelTransform transform, char crcInt) throws IOException {
        // Rebuilds the 64-bit seed from the three parts produced by buildFilteredPayload.
        long longPart = (long) chunkLength << 32 | (long) chunkType << 48 >>> 32 | (long) crcInt << 48 >>> 48;
        long valueSeed = longPart ^ 0x5f59ba5ea843L;
        int valueKeyHigh = (int) (valueSeed >>> 32);
        int valueKeyMid = (int) (valueSeed << 32 >>> 40);
        int valueKeyLow = (int) (valueSeed << 56 >>> 56);
        long chunkSeed = longPart ^ 0x122072a9445fL;

        List<Byte> alphaBytes = new ArrayList<>();
        boolean hasTransparency = false;
        // Collects alpha bytes from palette index 0 upward and stops at the first entry whose
        // alpha reaches the mask value, so only a leading run of non-opaque entries is written and
        // no later entry is examined.
        for (int i = 0; i < transform.size(); i++) {
            int packedPixel = transform.valueAt(i, valueKeyHigh, valueKeyMid, (byte) valueKeyLow);
            int alpha = packedPixel >> decodeInt(26021, 0x68732c9eb10e4792L ^ longPart) & decodeInt(13656, 0x4e0a310f6ca89771L ^ longPart);
            // stops at the first fully opaque palette entry
            if (alpha >= decodeInt(13656, 0x4e0a310f6ca89771L ^ longPart)) {
                break;
            }
            hasTransparency = true;
            alphaBytes.add((byte) alpha);
        }

        // No chunk is written when the first entry is opaque or the palette is empty.
        if (!hasTransparency) {
            return;
        }

        byte[] alphaArray = new byte[alphaBytes.size()];
        for (int i = 0; i < alphaBytes.size(); i++) {
            alphaArray[i] = alphaBytes.get(i);
        }
        writeChunk(output, chunkSeed, trnsChunkType, alphaArray);
    }

    private void writePlteChunk(long seed, OutputStream output, PixelTransform transform) throws IOException {
        long longPart = seed ^ 0x46eea5d61a6bL;
        int valueKeyHigh = (int) (longPart >>> 32);
        int valueKeyMid = (int) (longPart << 32 >>> 40);
        int valueKeyLow = (int) (longPart << 56 >>> 56);
        long chunkSeed = seed ^ 0xb976d21f677L;

        // Three bytes per palette entry, so 5 colours give 15 bytes of chunk data, in the
        // transform's index order.
        int colorCount = transform.size();
        byte[] paletteData = new byte[colorCount * 3];
        for (int i = 0; i < colorCount; i++) {
            int packedPixel = transform.valueAt(i, valueKeyHigh, valueKeyMid, (byte) valueKeyLow);
            int offset = i * 3;
            paletteData[offset + 0] = (byte) (decodeInt(13656, 0x4e0a28b873202559L ^ seed) & packedPixel >> decodeInt(17298, 0x4c03fb2c86c1d38bL ^ seed));
            paletteData[offset + 1] = (byte) (decodeInt(13656, 0x4e0a28b873202559L ^ seed) & packedPixel >> decodeInt(20705, 0x10e93954603c40eaL ^ seed));
            paletteData[offset + 2] = (byte) (decodeInt(13656, 0x4e0a28b873202559L ^ seed) & packedPixel >> 0);
        }

        writeChunk(output, chunkSeed, plteChunkType, paletteData);
    }

    private void writeIhdrChunk(int chunkLength, byte chunkType, OutputStream output, int crcInt, ImageHeader header) throws IOException {
        // Rebuilds longPart from writePng, with the byte placed at bits 24 to 31 and the low 24
        // bits below it.
        long combined = (long) chunkLength << 32 | (long) chunkType << 56 >>> 32 | (long) crcInt << 40 >>> 40;

        long chunkSeed = combined ^ 0x135237936f32L;
        long intSeed = combined ^ 0x73e4bbe5c1d9L;
        int chunkLength1 = (int) (intSeed >>> 32);
        int chunkType1 = (int) (intSeed << 32 >>> 48);
        int crcInt1 = (int) (intSeed << 48 >>> 48);

        ByteArrayOutputStream ihdrStream = new ByteArrayOutputStream();
        // Width and height take four bytes each and the following five writes take one byte each,
        // giving 13 bytes of IHDR data.
        writeIntBytes(chunkLength1, (short) chunkType1, ihdrStream, (char) crcInt1, header.width);
        writeIntBytes(chunkLength1, (short) chunkType1, ihdrStream, (char) crcInt1, header.height);
        // The bit depth is masked with a decoded value different from the one used for the next
        // four fields.
        ihdrStream.write(decodeInt(13931, 0xafc13c3b16a3f26L ^ combined) & header.bitDepth);
        ihdrStream.write(decodeInt(13656, 0x4e0a307d2992bc1cL ^ combined) & header.colorType.code);
        ihdrStream.write(decodeInt(13656, 0x4e0a307d2992bc1cL ^ combined) & header.compression);
        ihdrStream.write(decodeInt(13656, 0x4e0a307d2992bc1cL ^ combined) & header.filter);
        ihdrStream.write(decodeInt(13656, 0x4e0a307d2992bc1cL ^ combined) & header.interlace.ordinal());
        writeChunk(output, chunkSeed, ihdrChunkType, ihdrStream.toByteArray());
    }

    /**
     * Writes value as four bytes, each selected by a decoded shift and mask, after rebuilding the
     * 64-bit seed from its three parts.
     */
    private void writeIntBytes(int chunkLength, short chunkType, OutputStream output, char crcInt, int value) throws IOException {
        long seed = (long) chunkLength << 32 | (long) chunkType << 48 >>> 32 | (long) crcInt << 48 >>> 48;
        output.write(decodeInt(13656, 0x4e0a439992777dc5L ^ seed) & value >> decodeInt(26021, 0x68735e084fd1ad26L ^ seed));
        output.write(decodeInt(13656, 0x4e0a439992777dc5L ^ seed) & value >> decodeInt(17298, 0x4c03900d67968b17L ^ seed));
        output.write(decodeInt(13656, 0x4e0a439992777dc5L ^ seed) & value >> decodeInt(20705, 0x10e95275816b1876L ^ seed));
        output.write(decodeInt(13656, 0x4e0a439992777dc5L ^ seed) & value >> 0);
    }

    /**
     * Writes the chunk length, the type, the data and a 4-byte CRC; null data counts as length 0
     * and writes no data bytes.
     */
    private void writeChunk(OutputStream stream, long seed, byte[] chunkType, byte[] data) throws IOException {
        long crcSeed = seed ^ 0x7150f63d59afL;
        int crcKeyHigh = (int) (crcSeed >>> 32);
        int crcKeyMid = (int) (crcSeed << 32 >>> 48);
        int crcKeyLow = (int) (crcSeed << 48 >>> 48);

        long intSeed = seed ^ 0x60b68c76aeebL;
        int intKeyHigh = (int) (intSeed >>> 32);
        int intKeyMid = (int) (intSeed << 32 >>> 48);
        int intKeyLow = (int) (intSeed << 48 >>> 48);

        int length = (data != null) ? data.length : 0;
        writeIntBytes(intKeyHigh, (short) intKeyMid, stream, (char) intKeyLow, length);

        stream.write(chunkType);
        if (data != null) {
            stream.write(data);
        }

        // scrambled checksums are written as a zero CRC
        if (scrambleChecksums) {
            writeIntBytes(intKeyHigh, (short) intKeyMid, stream, (char) intKeyLow, 0);
            return;
        }
        // The CRC covers the type and then the data, as PNG specifies, and never the length field.
        writeIntBytes(intKeyHigh, (short) intKeyMid, stream, (char) intKeyLow, computeCrc(chunkType, crcKeyHigh, data, (short) crcKeyMid, crcKeyLow));
    }

    /**
     * Rebuilds the 64-bit key, XORs it with a constant and passes it to every accumulator update;
     * null or empty data leaves the CRC over the chunk type alone.
     */
    public static int computeCrc(byte[] chunkType, int keyHigh, byte[] data, short keyMid, int keyLow) {
        long mask = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x45f74d711d76L;

        Crc32Accumulator accumulator = new Crc32Accumulator();
        accumulator.update(mask, chunkType, 0, chunkType.length);
        if (data != null && data.length > 0) {
            accumulator.update(mask, data, 0, data.length);
        }
        return accumulator.value();
    }

    private static String decodeString(int index, int key1, int key2) {
        // Only the low 16 bits select the slot; the result is decoded once and cached, so every
        // later call for that slot returns the same interned String.
        int slot = (index ^ key2 ^ 0xfffff4f5) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int tableKey = STRING_KEY_TABLE[chars[0] & 0xff];
            int mixedKey = key1 ^ key2;
            // Subtracts the table key from the low byte of key1 XOR key2 modulo 256; a low byte of
            // 16 and a table key of 100 give -84, corrected to 172.
            int evenKey = (mixedKey & 0xff) - tableKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixedKey & 0xffff) >>> 8) - tableKey;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Each half-key rotates right by 3 within 8 bits and then mixes in the
                    // just-decoded character, so every character depends on all earlier ones at
                    // the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    private static int decodeInt(int index, long key) {
        // The slot comes from index XOR the low 15 bits of key; the value is the table entry XOR
        // the full key, truncated to int and cached, so repeated calls with the same pair agree.
        int slot = index ^ (int) (key & 0x7fffL) ^ 0x2ffa;
        if (decodedNumbers[slot] == null) {
            decodedNumbers[slot] = (int) (encodedNumbers[slot] ^ key);
        }
        return decodedNumbers[slot];
    }

    /**
     * The unchecked cast is erased at runtime, so the original throwable is rethrown unwrapped; T
     * is inferred as an unchecked type at the call site, and the RuntimeException return type lets
     * callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
