/*
 * Mutable integer rectangle given by its left, top, right and bottom edges, all set by the
 * constructor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class IntBounds {
    int left;
    int top;
    int right;
    int bottom;

    IntBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
