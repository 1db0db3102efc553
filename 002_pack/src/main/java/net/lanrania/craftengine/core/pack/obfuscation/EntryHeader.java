/*
 * Plain mutable holder for one entry's checksum, sizes, offset, extra bytes, method and encryption
 * flag.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class EntryHeader {
    long crc;
    long compressedSize;
    long size;
    long localHeaderOffset;
    byte[] extra;
    int method;
    boolean encrypted;
}
