/*
 * Couples a JsonObject with a width and height that can be changed later; the JSON reference
 * itself stays fixed.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

public class SizedJsonEntry {
    private int width;
    private int height;
    /**
     * Only the reference is final, so the object's contents can still change through getJson.
     */
    final JsonObject json;

    public SizedJsonEntry(int width, int height, JsonObject json) {
        this.width = width;
        this.height = height;
        this.json = json;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public JsonObject getJson() {
        return this.json;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
