/*
 * Collects generated pack content in two insertion-ordered lists: resource files as path plus
 * bytes, and JSON objects. The getters return the live lists, so callers see later additions and
 * can modify them.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

public class PackContents {

    private final List<ResourceFile> files = new ObjectArrayList<>();
    private final List<JsonObject> jsonObjects = new ObjectArrayList<>();

    public void addJson(JsonObject json) {
        jsonObjects.add(json);
    }

    public List<JsonObject> getJsonObjects() {
        return jsonObjects;
    }

    public void addFile(String path, byte[] data) {
        files.add(new ResourceFile(path, data));
    }

    public List<ResourceFile> getFiles() {
        return files;
    }
}
