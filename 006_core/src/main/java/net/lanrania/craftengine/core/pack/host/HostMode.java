package net.lanrania.craftengine.core.pack.host;

/**
 * Renaming or reordering constants changes their name() and ordinal() values.
 */
public enum HostMode {
    SELF_HOST, // self host
    EXTERNAL_HOST,
    NONE,
}
