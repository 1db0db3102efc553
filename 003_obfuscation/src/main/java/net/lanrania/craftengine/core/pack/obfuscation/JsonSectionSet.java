/*
 * An immutable holder for four Gson JsonObject sections, where getFirstJson returns the same
 * object as the firstJson accessor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

public record JsonSectionSet(JsonObject firstJson, JsonObject secondJson, JsonObject thirdJson, JsonObject fourthJson) {
    public JsonObject getFirstJson() {
        return firstJson;
    }
}
