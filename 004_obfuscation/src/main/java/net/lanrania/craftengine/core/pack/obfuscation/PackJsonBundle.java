/*
 * An immutable record holding the items, models, textures and sounds JSON objects; getItemsJson
 * returns the same value as itemsJson().
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

public record PackJsonBundle(JsonObject itemsJson, JsonObject modelsJson, JsonObject texturesJson, JsonObject soundsJson) {

    public JsonObject getItemsJson() {
        return itemsJson;
    }
}
