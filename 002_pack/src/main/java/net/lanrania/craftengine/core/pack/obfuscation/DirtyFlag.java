/*
 * A boolean mark that run sets and clearDirty resets; isActive reports whether run happened since
 * the last clear.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class DirtyFlag implements StateHandler {
    private boolean dirty;

    @Override
    public void run() {
        this.dirty = true;
    }

    @Override
    public boolean isActive() {
        return this.dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }
}
