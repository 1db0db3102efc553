/*
 * StateHandler whose run does nothing and whose isActive always returns false.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class NoOpHandler implements StateHandler {
    @Override
    public void run() {
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
