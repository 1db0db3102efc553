package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * Offers run and isActive, plus a shared DEFAULT instance built from NoOpHandler.
 */
interface StateHandler {
  StateHandler DEFAULT = new NoOpHandler();

  void run();

  boolean isActive();
}
