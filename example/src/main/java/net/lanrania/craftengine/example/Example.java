package net.lanrania.craftengine.example;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.lanrania.craftengine.core.pack.obfuscation.KeyMapper;
import net.lanrania.craftengine.core.pack.obfuscation.ObfH;
import net.lanrania.craftengine.core.pack.obfuscation.ObfuscatedModelIndex;
import net.lanrania.craftengine.core.pack.obfuscation.ObfuscationSettings;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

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
            case "pack" -> pack(Path.of(args[1]), Long.parseLong(args[2]));
            default -> System.out.println("usage: yaml <config> | yaml-set <config> <a.b.0> <value> | pack <folder> <seed>");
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

    /**
     * Indexes the pack and prints, for each model, texture and sound file of the pack and its
     * overlays, the id and its new path, then the three texture sets.
     */
    static void pack(Path folder, long seed) throws IOException {
        ObfuscationSettings settings = new ObfuscationSettings();
        settings.enabled = true;
        ObfuscatedModelIndex index = (ObfuscatedModelIndex) KeyMapper.create(new ObfH(folder, settings), seed);
        Pattern asset = Pattern.compile("(?:.*/)?assets/([^/]+)/(models|textures|sounds)/(.+)\\.(json|png|ogg)");
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                Matcher match = asset.matcher(folder.relativize(file).toString().replace('\\', '/'));
                if (!match.matches()) continue;
                Key id = Key.of(match.group(1), match.group(3));
                Object mapped = switch (match.group(2)) {
                    case "models" -> index.getRawModelPath(id);
                    case "sounds" -> index.getSoundPath(id);
                    default -> id.value().matches("entity/equipment/[^/]+/[^/]+")
                            ? index.getEquipmentPath(Pair.of(Key.of(id.namespace(), id.value().replaceAll(".*/", "")), id.value().split("/")[2]))
                            : Stream.of(index.getBlockModelPath(id), index.getItemModelPath(id), index.getMiscPath(id)).filter(Objects::nonNull).findFirst().orElse(null);
                };
                System.out.println(match.group(2) + " " + id + " -> " + (mapped == null ? "(kept)" : mapped));
            }
        }
        System.out.println("block atlas: " + index.blockAtlasTextures);
        System.out.println("item atlas: " + index.itemAtlasTextures);
        System.out.println("standalone: " + index.standaloneTextures);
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
