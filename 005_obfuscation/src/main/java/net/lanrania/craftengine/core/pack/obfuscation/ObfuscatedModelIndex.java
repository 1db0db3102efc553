package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import net.lanrania.craftengine.core.pack.AbstractPackManager;
import net.lanrania.craftengine.core.pack.atlas.SimplifiedModelFile;
import net.lanrania.craftengine.core.pack.atlas.TextureStatus;
import net.lanrania.craftengine.core.pack.atlas.TexturedModel;
import net.lanrania.craftengine.core.plugin.locale.TranslationManager;
import net.lanrania.craftengine.core.util.FileUtils;
import net.lanrania.craftengine.core.util.GsonHelper;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.MiscUtils;
import net.lanrania.craftengine.core.util.Pair;

/**
 * Every private map is filled once in the constructor and only read afterwards through the
 * getters.
 */
public class ObfuscatedModelIndex implements KeyMapper {
    /**
     * Textures that loadModelsFromPath placed in blockAtlasTextures, mapped to keys resolved with
     * the block/ prefix.
     */
    private final Map<Key, Key> blockModelPaths;
    /**
     * All other surviving model textures, standalone ones included, resolved with the item/
     * prefix.
     */
    private final Map<Key, Key> itemModelPaths;
    /**
     * Model keys gathered by ModelFileVisitor, resolved with an empty prefix.
     */
    private final Map<Key, Key> rawModelPaths;
    /**
     * Sound names read from each namespace's sounds.json, resolved with an empty prefix.
     */
    private final Map<Key, Key> soundPaths;
    /**
     * Keys gathered by FontFileVisitor, resolved with the misc/ prefix.
     */
    private final Map<Key, Key> miscPaths;
    /**
     * Only the key half of each pair is resolved; the string half is copied into the result pair
     * as is.
     */
    private final Map<Pair<Key, String>, Pair<Key, String>> equipmentPaths;
    /**
     * Assigned at the end of loadModelsFromPath; it decides which of the two texture maps a
     * texture ends up in.
     */
    public Set<Key> blockAtlasTextures;
    /**
     * Textures in neither vanilla atlas whose cluster never needed the block atlas.
     */
    public Set<Key> standaloneTextures;
    /**
     * Textures already in the item atlas that were also marked for the block atlas, plus vanilla
     * item/ textures reached from them through shared models.
     */
    public Set<Key> itemAtlasTextures;

    /**
     * Each getter is a plain map lookup, so a key that was never collected, was bypassed or, for
     * textures, had no file in any overlay yields null.
     */
    @Override
    public Key getBlockModelPath(Key id) {
        return blockModelPaths.get(id);
    }

    @Override
    public Key getItemModelPath(Key id) {
        return itemModelPaths.get(id);
    }

    @Override
    public Key getMiscPath(Key id) {
        return miscPaths.get(id);
    }

    @Override
    public Key getRawModelPath(Key id) {
        return rawModelPaths.get(id);
    }

    @Override
    public Key getSoundPath(Key id) {
        return soundPaths.get(id);
    }

    @Override
    public Pair<Key, String> getEquipmentPath(Pair<Key, String> id) {
        return equipmentPaths.get(id);
    }

    public ObfuscatedModelIndex(final PackObfuscator obfuscator) {
        Path inputDir = obfuscator.inputDir;
        ObfuscationSettings settings = obfuscator.settings;
        KeyResolver keyResolver = obfuscator.keyResolver;

        // Must run first: it assigns blockAtlasTextures, which the texture loop near the end of
        // this constructor reads to choose between block and item paths.
        this.loadModelsFromPath(inputDir, obfuscator);

        final List<Path> overlays;
        try {
            // The pack root goes to the head of the list, so every lookup in list order checks it
            // before any overlay directory.
            overlays = MiscUtils.init(FileUtils.collectOverlays(inputDir), list -> list.addFirst(inputDir));
        } catch (IOException e) {
            throw new ResourcePackGenerationException("Cannot collect overlays for path " + inputDir + ".", e);
        }

        Set<Key> textures = new HashSet<>();
        Set<Key> models = new HashSet<>();
        Set<Key> misc = new HashSet<>();
        Set<Key> sounds = new HashSet<>();
        Set<Pair<Key, String>> equipment = new HashSet<>();

        // All overlays and namespaces feed the same sets, so a key found in several places is kept
        // once.
        for (Path overlay : overlays) {
            Path assets = overlay.resolve("assets");
            if (!Files.isDirectory(assets)) continue;

            final List<Path> namespaces;
            try {
                namespaces = FileUtils.collectNamespaces(assets);
            } catch (IOException e) {
                throw new ResourcePackGenerationException("Cannot collect namespaces for path " + assets + ".", e);
            }

            for (Path namespacePath : namespaces) {
                String namespace = namespacePath.getFileName().toString();

                Path modelsPath = namespacePath.resolve("models");
                if (Files.isDirectory(modelsPath)) {
                    try {
                        // FOLLOW_LINKS with unlimited depth visits every nested model file,
                        // including those reached through symbolic links; the visitor is handed
                        // the textures, models and equipment sets to fill.
                        Files.walkFileTree(modelsPath, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new ModelFileVisitor(this, modelsPath, equipment, namespace, textures, models));
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException("Failed to walk through models", e);
                    }
                }

                Path equipmentPath = namespacePath.resolve("equipment");
                if (Files.isDirectory(equipmentPath)) {
                    try {
                        // Equipment definitions add (key, layer name) pairs to the same equipment
                        // set that the model walk also receives.
                        Files.walkFileTree(equipmentPath, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new EquipmentFileVisitor(this, equipment));
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException("Failed to walk through equipment", e);
                    }
                }

                Path fontPath = namespacePath.resolve("font");
                if (Files.isDirectory(fontPath)) {
                    try {
                        Files.walkFileTree(fontPath, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new FontFileVisitor(this, misc));
                    } catch (IOException e) {
                        throw new ResourcePackGenerationException("Failed to walk through font", e);
                    }
                }

                Path soundsPath = namespacePath.resolve("sounds.json");
                if (Files.isRegularFile(soundsPath)) {
                    JsonObject object;
                    try {
                        // A sounds.json that cannot be read or is not a JSON object stops
                        // generation.
                        object = GsonHelper.readJsonFile(soundsPath).getAsJsonObject();
                    } catch (Exception e) {
                        throw new ResourcePackGenerationException("Cannot read malformatted sound " + soundsPath + ".");
                    }
                    // Each event maps to an object whose sounds array holds plain name strings or
                    // objects with a name field; events without that array are skipped. For
                    // example, {"a.b":{"sounds":["x:y",{"name":"x:z"}]}} adds x:y and x:z.
                    for (Entry<String, JsonElement> entry : object.entrySet()) {
                        if (entry.getValue() instanceof JsonObject soundDesc) {
                            JsonArray soundList = soundDesc.getAsJsonArray("sounds");
                            if (soundList == null) continue;
                            for (JsonElement element : soundList) {
                                if (element instanceof JsonPrimitive jp) {
                                    sounds.add(Key.from(jp.getAsString()));
                                } else if (element instanceof JsonObject jo) {
                                    sounds.add(Key.from(jo.get("name").getAsString()));
                                }
                            }
                        }
                    }
                }
            }
        }

        // A model texture key survives only if it is not bypassed and its texture file exists in at
        // least one overlay.
        textures.removeIf(key -> {
            if (settings.bypassTextures.contains(key)) return true;
            // The key is turned into a relative texture path and checked against each overlay in
            // list order.
            String texturePath = TexturePaths.toResourcePath(key, ResourceSuffixes.TEXTURE_SUFFIX);
            for (Path overlay : overlays) {
                if (Files.exists(overlay.resolve(texturePath))) return false;
            }
            return true;
        });
        // Misc keys are filtered by the texture bypass list rather than a list of their own.
        misc.removeIf(key -> settings.bypassTextures.contains(key));
        models.removeIf(key -> settings.bypassModels.contains(key));
        sounds.removeIf(key -> settings.bypassSounds.contains(key));
        // Equipment pairs are bypassed by their key alone, whatever the string half holds.
        equipment.removeIf(entry -> settings.bypassEquipments.contains(entry.left()));

        // Capacities never drop below 16, so an empty set still yields a small map.
        this.rawModelPaths = new Object2ObjectOpenHashMap<>(Math.max(models.size(), 16));
        // Both texture maps are sized for the whole texture set because the split between them is
        // only known in the loop below.
        this.blockModelPaths = new Object2ObjectOpenHashMap<>(Math.max(textures.size(), 16));
        this.itemModelPaths = new Object2ObjectOpenHashMap<>(Math.max(textures.size(), 16));
        this.miscPaths = new Object2ObjectOpenHashMap<>(Math.max(misc.size(), 16));
        this.soundPaths = new Object2ObjectOpenHashMap<>(Math.max(sounds.size(), 16));
        this.equipmentPaths = new Object2ObjectOpenHashMap<>(Math.max(equipment.size(), 16));

        // A texture lands in exactly one of the two maps: block when it is in blockAtlasTextures,
        // item otherwise.
        for (Key key : textures) {
            if (blockAtlasTextures.contains(key)) {
                this.blockModelPaths.put(key, keyResolver.resolve(key, "block/"));
            } else {
                this.itemModelPaths.put(key, keyResolver.resolve(key, "item/"));
            }
        }
        for (Key key : misc) {
            this.miscPaths.put(key, keyResolver.resolve(key, "misc/"));
        }
        for (Key key : models) {
            this.rawModelPaths.put(key, keyResolver.resolve(key, ""));
        }
        for (Key key : sounds) {
            this.soundPaths.put(key, keyResolver.resolve(key, ""));
        }
        for (Pair<Key, String> eq : equipment) {
            Key key = eq.left();
            this.equipmentPaths.put(eq, Pair.of(keyResolver.resolve(key, ""), eq.right()));
        }
    }

    /**
     * Reports every object inside a layer array that has a texture field as (texture key, layer
     * name); for example {"layers":{"humanoid":[{"texture":"a:b"}]}} yields (a:b, humanoid). A
     * missing layers field yields nothing, and a layer value that is not an array makes
     * getAsJsonArray throw.
     */
    static void collectLayerTextures(JsonObject json, Consumer<Pair<Key, String>> consumer) {
        JsonObject layers = json.getAsJsonObject("layers");
        if (layers == null) return;
        for (Entry<String, JsonElement> layer : layers.entrySet()) {
            String key = layer.getKey();
            for (JsonElement element : layer.getValue().getAsJsonArray()) {
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                if (!object.has("texture")) continue;
                consumer.accept(Pair.of(Key.from(object.get("texture").getAsString()), key));
            }
        }
    }

    /**
     * Each multipart case's apply field is either one model object or an array of them, and the
     * model string of each is reported; non-object cases and apply values of other types are
     * skipped.
     */
    static void collectMultipartModels(JsonArray multipart, Consumer<Key> consumer) {
        for (JsonElement element : multipart) {
            if (!(element instanceof JsonObject json)) continue;
            JsonElement apply = json.get("apply");
            if (apply instanceof JsonObject ajo) {
                consumer.accept(Key.from(ajo.get("model").getAsString()));
            } else if (apply instanceof JsonArray aja) {
                for (JsonElement applied : aja) {
                    if (!(applied instanceof JsonObject ajo)) continue;
                    consumer.accept(Key.from(ajo.get("model").getAsString()));
                }
            }
        }
    }

    /**
     * Expects the variants object itself: each variant holds one model object or an array of
     * weighted alternatives, and every model string is reported, so a repeated model reaches the
     * consumer once per occurrence.
     */
    static void collectVariantModels(JsonObject json, Consumer<Key> consumer) {
        for (Entry<String, JsonElement> blockState : json.entrySet()) {
            if (blockState.getValue() instanceof JsonObject vjo) {
                consumer.accept(Key.from(vjo.get("model").getAsString()));
            } else if (blockState.getValue() instanceof JsonArray vja) {
                for (JsonElement element : vja) {
                    if (!(element instanceof JsonObject vjo)) continue;
                    consumer.accept(Key.from(vjo.get("model").getAsString()));
                }
            }
        }
    }

    /**
     * Walks an item definition tree. A primitive model field is reported and ends the walk at that
     * node. A node whose type is special, with or without the minecraft namespace, reports its
     * base, and any node without a primitive model then descends into nested objects and objects
     * inside arrays. For example,
     * {"type":"minecraft:condition","on_true":{"model":"a:b"},"on_false":{"type":"special","base":"a:c"}}
     * reports a:b and a:c.
     */
    static void collectSpecialModels(JsonObject json, Consumer<Key> consumer) {
        if (json.get("model") instanceof JsonPrimitive jp) {
            consumer.accept(Key.from(jp.getAsString()));
            return;
        } else if (json.has("type") && json.has("base") && json.get("type") instanceof JsonPrimitive tjp && json.get("base") instanceof JsonPrimitive bjp) {
            String type = tjp.getAsString();
            if (type.equals("minecraft:special") || type.equals("special")) {
                consumer.accept(Key.from(bjp.getAsString()));
            }
        }
        for (Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue() instanceof JsonObject jo) {
                collectSpecialModels(jo, consumer);
            } else if (entry.getValue() instanceof JsonArray ja) {
                for (JsonElement je : ja) {
                    if (!(je instanceof JsonObject jo)) continue;
                    collectSpecialModels(jo, consumer);
                }
            }
        }
    }

    /**
     * Decides atlas placement for every texture used by models that item definitions or block
     * states reference, and stores the result in the three texture sets. If the overlay list
     * cannot be collected, it returns without assigning those sets.
     */
    private void loadModelsFromPath(Path packPath, PackObfuscator obfuscator) {
        Path[] overlayPaths;
        try {
            overlayPaths = MiscUtils.init(FileUtils.collectOverlays(packPath), list -> list.addFirst(packPath)).toArray(new Path[0]);
        } catch (IOException e) {
            return;
        }

        Set<Key> blockModels = new HashSet<>(128);
        Set<Key> itemModels = new HashSet<>(128);

        // Only the items and blockstates directories are read here; their visitors collect the
        // model keys that item definitions and block states point to.
        for (Path overlay : overlayPaths) {
            Path assets = overlay.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try {
                for (Path namespacePath : FileUtils.collectNamespaces(assets)) {
                    Path items = namespacePath.resolve("items");
                    if (Files.isDirectory(items)) {
                        try {
                            Files.walkFileTree(items, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new ItemFileVisitor(this, itemModels));
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException("Failed to walk through items", e);
                        }
                    }
                    Path blockstates = namespacePath.resolve("blockstates");
                    if (Files.isDirectory(blockstates)) {
                        try {
                            Files.walkFileTree(blockstates, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new BlockStateFileVisitor(this, blockModels));
                        } catch (IOException e) {
                            throw new ResourcePackGenerationException("Failed to walk through blockstates", e);
                        }
                    }
                }
            } catch (IOException e) {
                throw new ResourcePackGenerationException("Failed to collect namespaces for " + assets.toAbsolutePath(), e);
            }
        }

        Map<Key, TexturedModel> blockModelData = new HashMap<>(256);
        Map<Key, TexturedModel> itemModelData = new HashMap<>(256);
        Map<Key, TexturedModel> modelMap = new HashMap<>(256);

        // A model already in modelMap, whether loaded directly or as the parent of an earlier
        // model, is skipped. Otherwise the first overlay that holds the file wins, and an
        // unreadable file is passed over silently so the next overlay is tried.
        for (Key modelId : blockModels) {
            if (modelMap.containsKey(modelId)) continue;
            String modelRelPath = "assets/" + modelId.namespace() + "/models/" + modelId.value() + ".json";
            for (Path overlay : overlayPaths) {
                Path modelFile = overlay.resolve(modelRelPath);
                if (!Files.exists(modelFile)) continue;
                JsonObject modelJson;
                try {
                    modelJson = GsonHelper.readJsonFile(modelFile).getAsJsonObject();
                } catch (IOException | JsonParseException e) {
                    continue;
                }
                // resolveModel registers this model and its whole parent chain in modelMap.
                TexturedModel model = this.resolveModel(modelId, TexturedModel.getParent(modelJson), TexturedModel.getTextures(modelJson), overlayPaths, modelMap);
                blockModelData.put(modelId, model);
                break;
            }
        }

        // Works like the block loop, but an unreadable file logs a warning first. A model already
        // loaded for a block state is skipped, so it never gets an entry in itemModelData.
        for (Key modelId : itemModels) {
            if (modelMap.containsKey(modelId)) continue;
            String modelRelPath = "assets/" + modelId.namespace() + "/models/" + modelId.value() + ".json";
            for (Path overlay : overlayPaths) {
                Path modelFile = overlay.resolve(modelRelPath);
                if (!Files.exists(modelFile)) continue;
                JsonObject modelJson;
                try {
                    modelJson = GsonHelper.readJsonFile(modelFile).getAsJsonObject();
                } catch (IOException | JsonParseException e) {
                    TranslationManager.instance().log("warning.config.resource_pack.generation.malformatted_json", modelFile.toAbsolutePath().toString());
                    continue;
                }
                TexturedModel model = this.resolveModel(modelId, TexturedModel.getParent(modelJson), TexturedModel.getTextures(modelJson), overlayPaths, modelMap);
                itemModelData.put(modelId, model);
                break;
            }
        }

        // textureGroups gets one array per model holding that model's textures, for the union-find
        // below. textureStatuses records, per texture, whether it already sits in a vanilla atlas
        // and whether it should go to the block atlas.
        List<Key[]> textureGroups = new ArrayList<>();
        Map<Key, TextureStatus> textureStatuses = new HashMap<>(256);
        for (Map.Entry<Key, TexturedModel> entry : blockModelData.entrySet()) {
            TexturedModel model = entry.getValue();
            Map<String, Key> textures = model.textures;
            textureGroups.add(textures.values().toArray(new Key[0]));
            for (Map.Entry<String, Key> textureEntry : textures.entrySet()) {
                Key texture = textureEntry.getValue();
                textureStatuses.compute(texture, (key, status) -> {
                    if (status == null) {
                        status = new TextureStatus();
                        if (AbstractPackManager.VANILLA_TEXTURES.contains(texture)) {
                            if (texture.value().startsWith("item/")) {
                                status.setInItemAtlas(true);
                            } else if (texture.value().startsWith("block/")) {
                                status.setInBlockAtlas(true);
                            } else if (obfuscator.blockAtlas.isDefined(texture)) {
                                status.setInBlockAtlas(true);
                            } else if (obfuscator.itemAtlas.isDefined(texture)) {
                                status.setInItemAtlas(true);
                            }
                        }
                    }
                    status.setShouldBeInBlockAtlas(true);
                    return status;
                });
            }
        }
        for (Map.Entry<Key, TexturedModel> entry : itemModelData.entrySet()) {
            TexturedModel model = entry.getValue();
            Map<String, Key> textures = model.textures;
            textureGroups.add(textures.values().toArray(new Key[0]));
            // An item model needs the block atlas as a whole if any of its textures is already in
            // the block atlas or marked for it. For example, with textures minecraft:block/stone
            // and custom:x, stone is vanilla with the block/ prefix, so blockAtlas becomes true
            // and the second pass marks custom:x.
            boolean blockAtlas = false;
            for (Map.Entry<String, Key> textureEntry : textures.entrySet()) {
                Key texture = textureEntry.getValue();
                // Classifies a texture not seen before the same way as the block pass, but leaves
                // it unmarked.
                TextureStatus status = textureStatuses.computeIfAbsent(texture, key -> {
                    TextureStatus newStatus = new TextureStatus();
                    boolean entityTexture = texture.value().startsWith("entity/");
                    if (AbstractPackManager.VANILLA_TEXTURES.contains(texture)) {
                        if (entityTexture) {
                            System.out.println("她妈的来了" + texture);
                        }
                        if (texture.value().startsWith("item/")) {
                            newStatus.setInItemAtlas(true);
                            if (entityTexture) {
                                System.out.println("1");
                            }
                        } else if (texture.value().startsWith("block/")) {
                            newStatus.setInBlockAtlas(true);
                            if (entityTexture) {
                                System.out.println("2");
                            }
                        } else if (obfuscator.blockAtlas.isDefined(texture)) {
                            newStatus.setInBlockAtlas(true);
                            if (entityTexture) {
                                System.out.println("3");
                            }
                        } else if (obfuscator.itemAtlas.isDefined(texture)) {
                            newStatus.setInItemAtlas(true);
                            if (entityTexture) {
                                System.out.println("4");
                            }
                        } else {
                            if (entityTexture) {
                                System.out.println("5");
                            }
                        }
                    }
                    return newStatus;
                });
                if (status.inBlockAtlas() || status.shouldBeInBlockAtlas()) {
                    blockAtlas = true;
                    // Stops at the first qualifying texture, so later textures of this model may
                    // still have no status here.
                    break;
                }
            }
            // Copied to an effectively final local so the lambda below can read it.
            boolean finalBlockAtlas = blockAtlas;
            for (Map.Entry<String, Key> textureEntry : textures.entrySet()) {
                Key texture = textureEntry.getValue();
                // Textures skipped by the early break get their status created here with the same
                // vanilla classification. When the model needs the block atlas, every one of its
                // textures is marked.
                textureStatuses.compute(texture, (key, status) -> {
                    if (status == null) {
                        status = new TextureStatus();
                        if (AbstractPackManager.VANILLA_TEXTURES.contains(texture)) {
                            if (texture.value().startsWith("item/")) {
                                status.setInItemAtlas(true);
                            } else if (texture.value().startsWith("block/")) {
                                status.setInBlockAtlas(true);
                            } else if (obfuscator.blockAtlas.isDefined(texture)) {
                                status.setInBlockAtlas(true);
                            } else if (obfuscator.itemAtlas.isDefined(texture)) {
                                status.setInItemAtlas(true);
                            }
                        }
                    }
                    if (finalBlockAtlas && !status.shouldBeInBlockAtlas()) {
                        status.setShouldBeInBlockAtlas(true);
                    }
                    return status;
                });
            }
        }

        // group textures that are used together by the same model
        Map<Key, Key> unionFind = new HashMap<>();
        // Each texture first becomes its own root, then every texture of a group is joined to the
        // group's first. For example, groups [a,b] and [b,c] link a to b and then b to c, so all
        // three share root c.
        for (Key[] textureList : textureGroups) {
            for (Key texture : textureList) {
                unionFind.putIfAbsent(texture, texture);
            }
            for (int i = 1; i < textureList.length; i++) {
                unionTextureRoots(unionFind, textureList[0], textureList[i]);
            }
        }

        // Buckets textures by their final root; findTextureRoot also shortens paths as it goes.
        Map<Key, Set<Key>> textureGroupedMap = new HashMap<>();
        for (Key texture : unionFind.keySet()) {
            Key root = findTextureRoot(unionFind, texture);
            textureGroupedMap.computeIfAbsent(root, key -> new HashSet<>()).add(texture);
        }

        Map<Key, TextureCluster> clusterMap = new HashMap<>();
        for (Set<Key> values : textureGroupedMap.values()) {
            // All textures of a bucket share one TextureCluster object, so a flag set through any
            // of them is seen by all.
            TextureCluster cluster = new TextureCluster(this, values);
            for (Key texture : values) {
                clusterMap.put(texture, cluster);
            }
        }

        // Preset models already in modelMap are resolved again from the preset's parent and
        // textures, which replaces their modelMap entries before the texture-to-model index is
        // built.
        for (Map.Entry<Key, SimplifiedModelFile> presetEntry : AbstractPackManager.PRESET_MODELS.entrySet()) {
            Key presetId = presetEntry.getKey();
            if (modelMap.containsKey(presetId)) {
                SimplifiedModelFile preset = presetEntry.getValue();
                this.resolveModel(presetId, preset.parent, preset.textures, overlayPaths, modelMap);
            }
        }

        // Indexes each texture to every model in modelMap, parents included, whose texture map
        // lists it.
        Multimap<Key, TexturedModel> textureModelMap = HashMultimap.create(512, 4);
        for (Map.Entry<Key, TexturedModel> modelEntry : modelMap.entrySet()) {
            TexturedModel model = modelEntry.getValue();
            for (Key texture : model.textures.values()) {
                textureModelMap.put(texture, model);
            }
        }

        Set<Key> blockAtlasSet = new HashSet<>();
        Set<Key> standaloneSet = new HashSet<>();
        Set<Key> itemAtlasSet = new HashSet<>();

        List<Key> remainingTextures = new ArrayList<>();
        // A marked texture joins the block atlas set unless it is already in the block atlas, and
        // flags its cluster; if it is also in the item atlas, it is recorded there too. Unmarked
        // textures already in a vanilla atlas land in no set, and unmarked textures in neither
        // atlas are deferred.
        for (Map.Entry<Key, TextureStatus> entry : textureStatuses.entrySet()) {
            Key texture = entry.getKey();
            TextureStatus status = entry.getValue();
            if (status.shouldBeInBlockAtlas()) {
                if (status.inItemAtlas()) {
                    itemAtlasSet.add(texture);
                }
                if (!status.inBlockAtlas()) {
                    blockAtlasSet.add(texture);
                    // Every texture in textureStatuses was also added to some group, so the
                    // cluster lookup finds an entry.
                    clusterMap.get(texture).setBlockAtlasRequired(true);
                }
            } else if (!status.inItemAtlas() && !status.inBlockAtlas()) {
                remainingTextures.add(texture);
            }
        }
        // Runs only after every cluster flag is final. For example, item model A uses custom x and
        // y and is handled before item model C, which pairs y with a vanilla block/ texture: y
        // gets marked and x does not, but they share a cluster, so x still joins the block atlas.
        for (Key texture : remainingTextures) {
            TextureCluster cluster = clusterMap.get(texture);
            if (cluster.blockAtlasRequired) {
                blockAtlasSet.add(texture);
            } else {
                standaloneSet.add(texture);
            }
        }

        // vanilla item textures sharing a model with an item atlas texture are marked as well
        Stack<Key> itemAtlasStack = new Stack<>();
        // itemAtlasSet.add returns false for textures already present, so each texture is pushed
        // at most once and the loop ends.
        itemAtlasStack.addAll(itemAtlasSet);
        while (!itemAtlasStack.isEmpty()) {
            Key texture = itemAtlasStack.pop();
            for (TexturedModel model : textureModelMap.get(texture)) {
                for (Key modelTexture : model.textures.values()) {
                    if (AbstractPackManager.VANILLA_TEXTURES.contains(modelTexture) && modelTexture.value().startsWith("item/") && itemAtlasSet.add(modelTexture)) {
                        // Such a vanilla item texture is recorded in both the item and the block
                        // atlas sets.
                        blockAtlasSet.add(modelTexture);
                        itemAtlasStack.push(modelTexture);
                    }
                }
            }
        }

        // The constructor's texture loop reads blockAtlasTextures after this assignment.
        this.blockAtlasTextures = blockAtlasSet;
        this.standaloneTextures = standaloneSet;
        this.itemAtlasTextures = itemAtlasSet;
    }

    // union-find lookup with path compression
    private static Key findTextureRoot(final Map<Key, Key> unionFind, final Key key) {
        // Requires the key to be present in the map.
        if (unionFind.get(key).equals(key)) return key;
        // The recursion reaches the root, and the next line points the key straight at it; after
        // a→b→c, a call on a leaves a→c.
        Key root = findTextureRoot(unionFind, unionFind.get(key));
        unionFind.put(key, root);
        return root;
    }

    /**
     * Hangs the root of keyA under the root of keyB; keys that already share a root are left
     * unchanged.
     */
    private static void unionTextureRoots(final Map<Key, Key> unionFind, final Key keyA, final Key keyB) {
        Key rootA = findTextureRoot(unionFind, keyA);
        Key rootB = findTextureRoot(unionFind, keyB);
        if (!rootA.equals(rootB)) {
            unionFind.put(rootA, rootB);
        }
    }

    /**
     * Returns a new TexturedModel for modelId with its parent linked. Parents are looked up in
     * modelMap first, then read from the first overlay with a parsable file, then taken from the
     * vanilla presets. A vanilla model without a preset becomes BUILTIN, and an unknown parent
     * becomes EMPTY.
     */
    public TexturedModel resolveModel(final Key modelId, final Key parentId, final Map<String, Key> textures, final Path[] overlays, final Map<Key, TexturedModel> modelMap) {
        TexturedModel currentModel = new TexturedModel(modelId, textures);
        // Registered before the parent is resolved, so a parent chain that loops back finds this
        // entry and stops instead of recursing again.
        modelMap.put(modelId, currentModel);
        if (parentId != null) {
            TexturedModel parentModel = modelMap.get(parentId);
            if (parentModel == null) {
                String parentPath = "assets/" + parentId.namespace() + "/models/" + parentId.value() + ".json";
                JsonObject parentJson = this.readModelJson(parentPath, overlays);
                if (parentJson != null) {
                    parentModel = resolveModel(parentId, TexturedModel.getParent(parentJson), TexturedModel.getTextures(parentJson), overlays, modelMap);
                } else if (AbstractPackManager.VANILLA_MODELS.contains(parentId)) {
                    SimplifiedModelFile preset = AbstractPackManager.PRESET_MODELS.get(parentId);
                    if (preset == null) {
                        parentModel = TexturedModel.BUILTIN;
                        modelMap.put(parentId, parentModel);
                    } else {
                        parentModel = resolveModel(parentId, preset.parent, preset.textures, overlays, modelMap);
                    }
                } else {
                    // Caching EMPTY lets later models with the same missing parent skip the file
                    // lookup, though each of them still logs the warning below.
                    parentModel = TexturedModel.EMPTY;
                    modelMap.put(parentId, parentModel);
                }
            }
            // An EMPTY parent is reported rather than linked, so the model keeps only its own
            // textures.
            if (parentModel == TexturedModel.EMPTY) {
                String parentPath = "assets/" + parentId.namespace() + "/models/" + parentId.value() + ".json";
                TranslationManager.instance().log("warning.config.resource_pack.generation.missing_parent_model", modelId.asString(), parentPath);
            } else {
                currentModel.addParent(parentModel);
            }
        }
        return currentModel;
    }

    /**
     * Returns the first overlay's parsable copy. A malformed file logs a warning and the search
     * moves to the next overlay; null means no overlay had a usable file.
     */
    private JsonObject readModelJson(final String path, final Path[] overlays) {
        for (Path overlay : overlays) {
            Path file = overlay.resolve(path);
            if (Files.exists(file)) {
                try {
                    return GsonHelper.readJsonFile(file).getAsJsonObject();
                } catch (IOException | JsonParseException e) {
                    TranslationManager.instance().log("warning.config.resource_pack.generation.malformatted_json", file.toAbsolutePath().toString());
                }
            }
        }
        return null;
    }
}
