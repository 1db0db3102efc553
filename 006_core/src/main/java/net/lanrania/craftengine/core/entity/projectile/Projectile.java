package net.lanrania.craftengine.core.entity.projectile;

/**
 * A projectile as core code sees it, whatever the platform.
 */
public interface Projectile {
}
