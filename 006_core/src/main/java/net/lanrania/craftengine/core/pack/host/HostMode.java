package net.lanrania.craftengine.core.pack.host;

/**
 * How the resource pack is hosted.
 */
public enum HostMode {
    SELF_HOST,
    EXTERNAL_HOST,
    NONE,
}
