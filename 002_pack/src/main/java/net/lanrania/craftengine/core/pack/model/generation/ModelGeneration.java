package net.lanrania.craftengine.core.pack.model.generation;

/**
 * A model that a ModelGenerator is due to write into the pack.
 */
public interface ModelGeneration {
}
