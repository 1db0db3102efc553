// Stand-in for the game server API's Projectile (org.bukkit.entity.Projectile): an Entity, no members are called.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
