package net.lanrania.craftengine.example;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.SparrowYaml;
import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.internal.YamlFileLifecycle;
import net.lanrania.craftengine.libraries.yaml.node.SectionNode;
import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.route.element.IndexElement;
import net.lanrania.craftengine.libraries.yaml.route.element.KeyElement;
import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;
import net.lanrania.craftengine.libraries.yaml.upgrade.YamlUpgradePipeline;

/**
 * Does the host's part and calls each job; the README lists the commands.
 */
public final class Example {
    private static final SparrowYaml YAML = new SparrowYaml();

    public static void main(String[] args) throws IOException {
        switch (args.length == 0 ? "" : args[0]) {
            case "yaml" -> yaml(Path.of(args[1]));
            case "yaml-set" -> yamlSet(Path.of(args[1]), route(args[2]), args[3]);
            default -> System.out.println("usage: yaml <config> | yaml-set <config> <a.b.0> <value>");
        }
    }

    /**
     * Loads the file against the shipped defaults (version 2) and prints what happened and the values.
     */
    static void yaml(Path config) throws IOException {
        YamlFileLifecycle.Result result = YamlFileLifecycle.load(YAML, config, Example::defaults,
                new YamlUpgradePipeline(route("version"), 2), List.of(), path -> path.resolveSibling(path.getFileName() + ".bak"));
        System.out.println(result.created() ? "created " + config
                : result.upgraded() ? "upgraded " + config + (result.backupPath() == null ? "" : ", backup at " + result.backupPath())
                : "loaded " + config);
        System.out.println(result.document().plainValue());
    }

    /**
     * Sets the value, read as YAML, at the route and saves the file.
     */
    static void yamlSet(Path config, Route route, String value) throws IOException {
        YamlDocument document = YAML.load(config);
        Object parsed = ((Map<?, ?>) YAML.load(new StringReader("value: " + value)).plainValue()).get("value");
        if (!(document.getNodeOrNull(route.parent()) instanceof SectionNode section)) {
            throw new IllegalArgumentException("no section at " + Route.pathName(route.parent()));
        }
        section.set(route.getLastRouteElement().key(), parsed);
        document.save(config);
        System.out.println("set " + Route.pathName(route) + " = " + parsed + " in " + config);
    }

    static YamlDocument defaults() {
        try (var reader = new InputStreamReader(Example.class.getResourceAsStream("/defaults.yml"), StandardCharsets.UTF_8)) {
            return YAML.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * "a.b.0": number steps are sequence indexes, the others section keys.
     */
    static Route route(String path) {
        return Route.from(Arrays.stream(path.split("\\."))
                .map(step -> step.matches("\\d+") ? new IndexElement(Integer.parseInt(step)) : new KeyElement(step))
                .toArray(RouteElement[]::new));
    }
}
