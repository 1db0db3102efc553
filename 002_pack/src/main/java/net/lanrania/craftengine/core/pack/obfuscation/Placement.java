/*
 * Holds a mutable rectangle as a position and a size. Its fields are package-visible so they can
 * be updated directly.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class Placement {
    int x;
    int y;
    int width;
    int height;

    Placement(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
