/*
 * Helpers the tests share: one SparrowYaml instance that parses text from memory, a route builder
 * from mixed steps, a typed lookup, and a save that returns the written text.
 */
package net.lanrania.craftengine.libraries.yaml;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.lanrania.craftengine.libraries.yaml.node.YamlNode;
import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.route.element.IndexElement;
import net.lanrania.craftengine.libraries.yaml.route.element.KeyElement;
import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;

/**
 * Shared by the YAML tests: parse text, build routes, save to text.
 */
public final class YamlTestSupport {
    public static final SparrowYaml YAML = new SparrowYaml();

    private YamlTestSupport() {
    }

    public static YamlDocument parse(String text) {
        return YAML.load(new StringReader(text));
    }

    /**
     * Integers become index steps, anything else key steps.
     */
    public static Route route(Object... steps) {
        // route(list, 1) gives a key step, then index 1. The text "1" stays a key step, and so
        // does a Long.
        return Route.from(Arrays.stream(steps)
                .map(step -> step instanceof Integer i ? new IndexElement(i) : new KeyElement(step))
                .toArray(RouteElement[]::new));
    }

    @SuppressWarnings("unchecked")
    public static <N extends YamlNode<?>> N node(YamlDocument document, Object... steps) {
        // The unchecked cast lets callers name the node class they expect. A wrong guess surfaces
        // as ClassCastException where the result is used, and a missing route gives null.
        return (N) document.getNodeOrNull(route(steps));
    }

    public static String saved(YamlDocument document, Path dir) throws IOException {
        // createTempFile picks a fresh name on each call, so several saves in one test do not
        // overwrite each other.
        Path file = Files.createTempFile(dir, "doc", ".yml");
        document.save(file);
        return Files.readString(file);
    }
}
