/*
 * Exposes a map of pending model generations keyed by Key, and a call that empties it.
 */
package net.lanrania.craftengine.core.pack.model.generation;

import java.util.Map;

import net.lanrania.craftengine.core.util.Key;

public interface ModelGenerator {

    Map<Key, ModelGeneration> modelsToGenerate();

    void clearModelsToGenerate();
}
