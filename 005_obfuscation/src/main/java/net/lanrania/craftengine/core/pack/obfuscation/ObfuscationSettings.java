/*
 * enabled starts false. The bypass sets start empty; they are final fields, but callers fill the
 * sets themselves in place.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.HashSet;
import java.util.Set;

import net.lanrania.craftengine.core.util.Key;

/**
 * Whether a run obfuscates at all, and the ids it leaves as they are.
 */
public class ObfuscationSettings {
    public boolean enabled;
    public final Set<Key> bypassTextures = new HashSet<>();
    public final Set<Key> bypassModels = new HashSet<>();
    public final Set<Key> bypassSounds = new HashSet<>();
    public final Set<Key> bypassEquipments = new HashSet<>();
}
