/*
 * Holds one Bukkit entity in a protected final field that subclasses and the package read
 * directly.
 */
package net.lanrania.craftengine.bukkit.entity;

import org.bukkit.entity.Entity;

/**
 * Wraps a Bukkit entity for core code.
 */
public class BukkitEntity {
    protected final Entity entity;

    public BukkitEntity(Entity entity) {
        this.entity = entity;
    }
}
