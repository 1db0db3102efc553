/*
 * Adapts a Bukkit Projectile entity to the engine's Projectile interface by passing it to
 * BukkitEntity, adding no state or behavior of its own.
 */
package net.lanrania.craftengine.bukkit.entity.projectile;

import net.lanrania.craftengine.bukkit.entity.BukkitEntity;
import net.lanrania.craftengine.core.entity.projectile.Projectile;

public final class BukkitProjectile extends BukkitEntity implements Projectile {

    public BukkitProjectile(org.bukkit.entity.Projectile entity) {
        super(entity);
    }
}
