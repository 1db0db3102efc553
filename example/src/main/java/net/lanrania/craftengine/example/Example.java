package net.lanrania.craftengine.example;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.lanrania.craftengine.bukkit.item.BukkitItemManager;
import net.lanrania.craftengine.bukkit.nms.v1_21_11.network.InjectedHashedStack;
import net.lanrania.craftengine.bukkit.util.ItemStackUtils;
import net.lanrania.craftengine.core.entity.player.Player;
import net.lanrania.craftengine.core.pack.obfuscation.KeyMapper;
import net.lanrania.craftengine.core.pack.obfuscation.ObfuscatedModelIndex;
import net.lanrania.craftengine.core.pack.obfuscation.ObfuscationSettings;
import net.lanrania.craftengine.core.pack.obfuscation.PackObfuscator;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import net.lanrania.craftengine.libraries.yaml.SparrowYaml;
import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.internal.YamlFileLifecycle;
import net.lanrania.craftengine.libraries.yaml.node.SectionNode;
import net.lanrania.craftengine.libraries.yaml.node.SequenceNode;
import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.route.element.IndexElement;
import net.lanrania.craftengine.libraries.yaml.route.element.KeyElement;
import net.lanrania.craftengine.libraries.yaml.route.element.RouteElement;
import net.lanrania.craftengine.libraries.yaml.upgrade.YamlUpgradePipeline;
import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.network.HashedPatchMap;
import net.minecraft.network.HashedStack;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GeneratorAccessSeed;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;

/**
 * Does the host's part and calls each job; the README lists the commands.
 */
public final class Example {
    /**
     * Shared by yaml, yamlSet and defaults(), including the one-line parse that types a yaml-set
     * value.
     */
    private static final SparrowYaml YAML = new SparrowYaml();

    public static void main(String[] args) throws IOException {
        // With no arguments the switch sees "", which falls through to the usage line.
        switch (args.length == 0 ? "" : args[0]) {
            case "yaml" -> yaml(Path.of(args[1]));
            case "yaml-set" -> yamlSet(Path.of(args[1]), route(args[2]), args[3]);
            case "pack" -> pack(Path.of(args[1]), Long.parseLong(args[2]));
            // args[2] is split on commas into the accepted names; every later argument is one
            // biome per 16-block column, e.g. "plains desert" puts plains at x=0 and desert at
            // x=16.
            case "biome" -> biome(args[1], Set.of(args[2].split(",")), Arrays.copyOfRange(args, 3, args.length));
            case "click" -> click(args[1], Integer.parseInt(args[2]), args.length > 3 ? args[3] : null);
            default -> System.out.println("usage: yaml <config> | yaml-set <config> <a.b.0> <value> | pack <folder> <seed>"
                    + " | biome <server version> <biome,...> <biome at x=0> <biome at x=16>... | click <item> <count> [plug-in item id]");
        }
    }

    /**
     * Loads the file against the shipped defaults (version 2) and prints what happened and the values.
     */
    static void yaml(Path config) throws IOException {
        // The last argument maps the config path to its backup path in the same folder, e.g.
        // config.yml to config.yml.bak.
        YamlFileLifecycle.Result result = YamlFileLifecycle.load(YAML, config, Example::defaults,
                new YamlUpgradePipeline(route("version"), 2), List.of(), path -> path.resolveSibling(path.getFileName() + ".bak"));
        // created is tested before upgraded, and the backup is named only when a backup path was
        // returned.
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
        // The text is wrapped as the value of a one-key document, so the YAML loader rather than
        // this method decides its type; the "value" entry of the plain map is that result.
        Object parsed = ((Map<?, ?>) YAML.load(new StringReader("value: " + value)).plainValue()).get("value");
        // For "a.b.0" the parent is a.b; a missing parent gives null and ends in the exception
        // below.
        Object parent = document.getNodeOrNull(route.parent());
        // An index step writes into a sequence by position, e.g. element 0 of a.b.
        if (parent instanceof SequenceNode sequence && route.getLastRouteElement() instanceof IndexElement index) {
            sequence.set(index.key(), parsed);
        } else if (parent instanceof SectionNode section) {
            section.set(route.getLastRouteElement().key(), parsed);
        } else {
            throw new IllegalArgumentException("no section at " + Route.pathName(route.parent()));
        }
        // The whole document is written back to the same file it was read from.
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
        ObfuscatedModelIndex index = (ObfuscatedModelIndex) KeyMapper.create(new PackObfuscator(folder, settings), seed);
        // Optional leading folders let overlay assets match too; group 1 is the namespace, group 2
        // the kind and group 3 the path without extension, e.g.
        // "overlay/assets/foo/textures/item/gem.png" gives foo, textures, item/gem.
        Pattern asset = Pattern.compile("(?:.*/)?assets/([^/]+)/(models|textures|sounds)/(.+)\\.(json|png|ogg)");
        try (Stream<Path> files = Files.walk(folder)) {
            // Sorting fixes the print order, which Files.walk alone does not specify.
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                // Backslashes become slashes so the '/'-based pattern also matches on Windows
                // paths.
                Matcher match = asset.matcher(folder.relativize(file).toString().replace('\\', '/'));
                if (!match.matches()) continue;
                Key id = Key.of(match.group(1), match.group(3));
                Object mapped = switch (match.group(2)) {
                    case "models" -> index.getRawModelPath(id);
                    case "sounds" -> index.getSoundPath(id);
                    // A texture at entity/equipment/<layer>/<name> is looked up as equipment:
                    // "entity/equipment/humanoid/iron" becomes the pair (namespace:iron,
                    // "humanoid"). Any other texture takes the first non-null of the block, item
                    // and misc paths.
                    default -> id.value().matches("entity/equipment/[^/]+/[^/]+")
                            ? index.getEquipmentPath(Pair.of(Key.of(id.namespace(), id.value().replaceAll(".*/", "")), id.value().split("/")[2]))
                            : Stream.of(index.getBlockModelPath(id), index.getItemModelPath(id), index.getMiscPath(id)).filter(Objects::nonNull).findFirst().orElse(null);
                };
                // No mapping prints as "(kept)".
                System.out.println(match.group(2) + " " + id + " -> " + (mapped == null ? "(kept)" : mapped));
            }
        }
        // The three texture sets are printed once, after every file has been looked up.
        System.out.println("block atlas: " + index.blockAtlasTextures);
        System.out.println("item atlas: " + index.itemAtlasTextures);
        System.out.println("standalone: " + index.standaloneTextures);
    }

    /**
     * Places a feature at one position per named biome (x = 0, 16, 32...) through the version's
     * BiomeFilter, which accepts the listed biome keys, and prints which positions are kept.
     */
    static void biome(String version, Set<String> accepted, String[] biomes) {
        PlacementFilter filter;
        try {
            // The accepted names are compared with Key.asString, so they must be written in that
            // form.
            Predicate<Key> predicate = key -> accepted.contains(key.asString());
            // The class name is built from the version argument, e.g. v1_21_11 loads
            // ...nms.v1_21_11.worldgen.BiomeFilter, whose constructor takes the predicate.
            filter = (PlacementFilter) Class.forName("net.lanrania.craftengine.bukkit.nms." + version + ".worldgen.BiomeFilter")
                    .getConstructor(Predicate.class).newInstance(predicate);
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor and a failing constructor all end here, with the
            // reflective error kept as the cause.
            throw new IllegalArgumentException("no BiomeFilter for server version " + version, e);
        }
        // Only x chooses the biome: x=32 reads biomes[2]. The loop below never asks beyond the
        // array.
        PlacementContext context = new PlacementContext(new GeneratorAccessSeed(pos -> {
            Key biome = Key.from(biomes[pos.x() / 16]);
            return new Holder.c<>(new ResourceKey<>(new MinecraftKey(biome.namespace(), biome.value())));
        }));
        for (int i = 0; i < biomes.length; i++) {
            BlockPosition pos = new BlockPosition(i * 16, 64, 0);
            boolean kept = filter.getPositions(context, new RandomSource() {
            }, pos).findAny().isPresent();
            System.out.println(pos + " in " + Key.from(biomes[i]) + ": " + (kept ? "kept" : "dropped"));
        }
    }

    /**
     * A container click on a stack of the item: the client's hash is made from what s2c sends it,
     * and the server checks it through InjectedHashedStack; then a click that claims another item.
     */
    static void click(String item, int count, String pluginId) {
        // Holders are cached by normalized key so that one item id always gives the same Holder
        // object, because HashedStack.a compares item holders with ==; without the cache even the
        // matching click would fail.
        Map<String, Holder<net.minecraft.world.item.Item>> items = new HashMap<>();
        Function<String, Holder<net.minecraft.world.item.Item>> holder = id -> items.computeIfAbsent(Key.from(id).asString(),
                k -> new Holder.c<>(new ResourceKey<>(new MinecraftKey(Key.from(k).namespace(), Key.from(k).value()))));
        ItemStack server = new ItemStack(holder.apply(item), count);
        if (pluginId != null) {
            // A plug-in item id is carried in the CUSTOM_DATA component as a one-entry map under
            // ITEM_ID.
            server.components().put(BukkitItemManager.CUSTOM_DATA, Map.of(BukkitItemManager.ITEM_ID, pluginId));
        }
        Player player = new Player() {
        };
        // Equal component values hash alike, and a null component hashes to 0.
        HashedPatchMap.a hasher = Objects::hashCode;
        // When s2c gives an empty Optional, the client is taken to get the server stack unchanged.
        ItemStack sent = BukkitItemManager.instance().s2c(ItemStackUtils.wrap(server), player)
                .map(wrapped -> (ItemStack) wrapped.minecraftItem()).orElse(server);
        System.out.println("server stack: " + count + " x " + Key.from(item) + " " + server.components());
        System.out.println("sent to the client: " + sent.components());
        // The client's hash is made from the stack it was sent, while the check runs against the
        // server's own stack. HashedStack.a compares every component hash, so whenever s2c changed
        // the components the plain check would fail; this line shows how InjectedHashedStack
        // treats that.
        boolean matches = new InjectedHashedStack(HashedStack.of(sent, hasher), player).a(server, hasher);
        System.out.println("click with the client's hash: " + (matches ? "matches" : "fails"));
        // The claimed item only has to differ from the real one: stone, or dirt when the item is
        // stone.
        String other = Key.from(item).equals(Key.from("minecraft:stone")) ? "minecraft:dirt" : "minecraft:stone";
        boolean otherMatches = new InjectedHashedStack(HashedStack.of(new ItemStack(holder.apply(other), count), hasher), player).a(server, hasher);
        System.out.println("click claiming " + other + ": " + (otherMatches ? "matches" : "fails"));
    }

    static YamlDocument defaults() {
        // A missing /defaults.yml gives null from getResourceAsStream, and the reader constructor
        // then throws NullPointerException.
        try (var reader = new InputStreamReader(Example.class.getResourceAsStream("/defaults.yml"), StandardCharsets.UTF_8)) {
            return YAML.load(reader);
        } catch (IOException e) {
            // The IOException is rethrown unchecked; try-with-resources has already closed the
            // reader.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * "a.b.0": number steps are sequence indexes, the others section keys.
     */
    static Route route(String path) {
        // "a.b.0" gives key a, key b and index 0. "-1" stays a key, because only plain digit runs
        // count as indexes. A key that contains a dot cannot be written, and digits past the int
        // range make parseInt throw.
        return Route.from(Arrays.stream(path.split("\\."))
                .map(step -> step.matches("\\d+") ? new IndexElement(Integer.parseInt(step)) : new KeyElement(step))
                .toArray(RouteElement[]::new));
    }
}
