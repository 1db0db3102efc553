/*
 * Pairs a TaggedName first part with a PayloadResolver second part.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface PairSource {
  TaggedName firstPart();

  PayloadResolver secondPart();
}
