package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * Bundles one entry's resource metadata, a flags byte and its raw data bytes.
 */
record PackArchiveEntry(ResourceMetadata header, byte flags, byte[] data) {}
