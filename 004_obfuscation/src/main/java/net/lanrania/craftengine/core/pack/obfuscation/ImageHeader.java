/*
 * Immutable record of an image's width, height, bit depth, color type and method settings.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record ImageHeader(int width, int height, byte bitDepth, ColorType colorType, byte compressionMethod, byte filterMethod,
                   CompressionMode interlaceMethod) {
}
