package net.lanrania.craftengine.core.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public final class GsonHelper {
    private GsonHelper() {
    }

    /**
     * Parses a UTF-8 JSON file; malformed JSON throws JsonParseException.
     */
    public static JsonElement readJsonFile(Path file) throws IOException, JsonParseException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader);
        }
    }
}
