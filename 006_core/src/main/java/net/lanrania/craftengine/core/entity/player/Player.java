package net.lanrania.craftengine.core.entity.player;

/**
 * A player as core code sees it, whatever the platform.
 */
public interface Player {
}
