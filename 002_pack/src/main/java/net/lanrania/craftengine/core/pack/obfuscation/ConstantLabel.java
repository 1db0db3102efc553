/*
 * Holds one interned string, fixed when the class loads, and returns it from toString.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ConstantLabel {
    private static final String label;

    @Override
    public String toString() {
        return label;
    }

    static
    {
        label = "".intern();
    }
}
