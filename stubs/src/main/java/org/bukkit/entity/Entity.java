// Stand-in for the game server API's Entity (org.bukkit.entity.Entity): a plain type, no members are called.
package org.bukkit.entity;

public interface Entity {
}
