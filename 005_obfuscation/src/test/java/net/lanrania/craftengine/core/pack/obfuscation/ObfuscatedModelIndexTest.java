/*
 * Before each test, builds a small pack in a temporary folder. Each test then checks what
 * KeyMapper.create makes of it: which ids get new keys and under which path prefix, and which
 * textures go to the block atlas, the item atlas or stand alone. It also checks how overlays and
 * parent chains are read. A disabled run must map nothing, and a malformed sounds file must stop
 * the run.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.lanrania.craftengine.core.pack.atlas.TexturedModel;
import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObfuscatedModelIndexTest {
    /**
     * JUnit makes a fresh folder per test, so files one test adds never reach another.
     */
    @TempDir
    Path pack;

    /**
     * Creates missing folders and overwrites an existing file, so a test may replace a file that
     * smallPack wrote.
     */
    void write(String path, String content) throws IOException {
        Path file = pack.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    @BeforeEach
    void smallPack() throws IOException {
        // The overlay "gone" is listed but never written, so every test runs with an overlay
        // folder that does not exist; ov1 comes before ov2.
        write("pack.mcmeta", """
                {"pack": {"pack_format": 46}, "overlays": {"entries": [{"directory": "ov1"}, {"directory": "gone"}, {"directory": "ov2"}]}}""");
        write("assets/pack/blockstates/ore.json", """
                {"variants": {"": {"model": "pack:block/ore"}}}""");
        // The base and ov1 ore models share an id but name different textures, which lets a test
        // see which one counts.
        write("assets/pack/models/block/ore.json", """
                {"parent": "minecraft:block/stone", "textures": {"all": "pack:block/ore"}}""");
        write("ov1/assets/pack/models/block/ore.json", """
                {"parent": "minecraft:block/cube_all", "textures": {"all": "pack:block/ore_alt"}}""");
        write("assets/pack/items/wand.json", """
                {"model": {"type": "minecraft:model", "model": "pack:item/wand"}}""");
        // The wand's parent pack:item/base exists only in ov2, so glow reaches the wand only
        // through an overlay parent.
        write("assets/pack/models/item/wand.json", """
                {"parent": "pack:item/base", "textures": {"layer0": "pack:item/wand"}}""");
        write("ov2/assets/pack/models/item/base.json", """
                {"parent": "minecraft:item/handheld", "textures": {"layer1": "pack:item/glow"}}""");
        // Sounds exist only in ov1. "skip" holds a number instead of an object, and zap names one
        // sound as a string and one as an object.
        write("ov1/assets/pack/sounds.json", """
                {"zap": {"sounds": ["pack:zap", {"name": "pack:zap2"}]}, "skip": 1}""");
        write("assets/pack/equipment/robe.json", """
                {"layers": {"humanoid": [{"texture": "pack:robe"}]}}""");
        // The file keeps its .png suffix, yet getMiscPath is later asked for pack:font/icons
        // without it.
        write("assets/pack/font/default.json", """
                {"providers": [{"type": "bitmap", "file": "pack:font/icons.png", "chars": ["a"]}]}""");
        // Gem, shard and solo are unused by the base pack; later tests add models that name them.
        for (String texture : List.of("block/ore", "block/ore_alt", "item/wand", "item/glow", "item/gem", "item/shard", "item/solo")) {
            write("assets/pack/textures/" + texture + ".png", "png");
        }
    }

    ObfuscatedModelIndex index(ObfuscationSettings settings, long seed) {
        settings.enabled = true;
        return (ObfuscatedModelIndex) KeyMapper.create(new PackObfuscator(pack, settings), seed);
    }

    @Test
    void mapsEveryIdOfThePackToANewPath() {
        ObfuscatedModelIndex index = index(new ObfuscationSettings(), 42);

        // Block models get keys under block/, item models and ov2's glow under item/, and font
        // textures under misc/.
        assertTrue(index.getBlockModelPath(Key.from("pack:block/ore")).value().startsWith("block/"));
        assertTrue(index.getItemModelPath(Key.from("pack:item/wand")).value().startsWith("item/"));
        assertTrue(index.getItemModelPath(Key.from("pack:item/glow")).value().startsWith("item/"));
        assertTrue(index.getMiscPath(Key.from("pack:font/icons")).value().startsWith("misc/"));
        assertEquals("pack", index.getRawModelPath(Key.from("pack:item/wand")).namespace());
        assertInstanceOf(Key.class, index.getRawModelPath(Key.from("pack:block/ore")));
        assertInstanceOf(Key.class, index.getSoundPath(Key.from("pack:zap2")));
        // An equipment pair keeps its layer name and gets a new texture key, while an id absent
        // from the pack maps to null.
        Pair<Key, String> robe = index.getEquipmentPath(Pair.of(Key.from("pack:robe"), "humanoid"));
        assertEquals("humanoid", robe.right());
        assertNotEquals(Key.from("pack:robe"), robe.left());
        assertNull(index.getRawModelPath(Key.from("pack:item/none")));

        // ore's texture is the only block-atlas one; wand and glow, used only by item models,
        // stand alone, and nothing needs the item atlas.
        assertEquals(Set.of(Key.from("pack:block/ore")), index.blockAtlasTextures);
        assertEquals(Set.of(Key.from("pack:item/wand"), Key.from("pack:item/glow")), index.standaloneTextures);
        assertEquals(Set.of(), index.itemAtlasTextures);
    }

    @Test
    void theSameSeedGivesTheSameKeysAndADisabledRunMapsNothing() {
        Key wand = Key.from("pack:item/wand");
        // Separate runs with seed 7 must agree and seed 8 must differ, so keys depend only on the
        // seed and the pack.
        assertEquals(index(new ObfuscationSettings(), 7).getRawModelPath(wand), index(new ObfuscationSettings(), 7).getRawModelPath(wand));
        assertNotEquals(index(new ObfuscationSettings(), 7).getRawModelPath(wand), index(new ObfuscationSettings(), 8).getRawModelPath(wand));
        // Without enabled set, create returns a NoOpKeyMapper, whose lookups are all null.
        KeyMapper disabled = KeyMapper.create(new PackObfuscator(pack, new ObfuscationSettings()), 7);
        assertInstanceOf(NoOpKeyMapper.class, disabled);
        assertNull(disabled.getRawModelPath(wand));
    }

    @Test
    void bypassedIdsAreNotMapped() {
        ObfuscationSettings settings = new ObfuscationSettings();
        // Bypassing the ore texture also leaves pack:block/ore unmapped by getBlockModelPath.
        settings.bypassTextures.add(Key.from("pack:block/ore"));
        settings.bypassModels.add(Key.from("pack:item/wand"));
        settings.bypassSounds.add(Key.from("pack:zap"));
        settings.bypassEquipments.add(Key.from("pack:robe"));
        ObfuscatedModelIndex index = index(settings, 1);
        assertNull(index.getBlockModelPath(Key.from("pack:block/ore")));
        assertNull(index.getRawModelPath(Key.from("pack:item/wand")));
        assertNull(index.getSoundPath(Key.from("pack:zap")));
        assertNull(index.getEquipmentPath(Pair.of(Key.from("pack:robe"), "humanoid")));
        // Bypassing zap leaves zap2 from the same event mapped, so bypasses act per sound name,
        // not per event.
        assertInstanceOf(Key.class, index.getSoundPath(Key.from("pack:zap2")));
    }

    @Test
    void texturesSharingAModelWithABlockTextureJoinTheBlockAtlas() throws IOException {
        // Both the select case and the fallback must be followed to reach the gem and shard
        // models.
        write("assets/pack/items/gem.json", """
                {"model": {"type": "minecraft:select", "cases": [{"model": {"model": "pack:item/gem"}}], "fallback": {"model": "pack:item/shard"}}}""");
        // gem pairs a vanilla block texture with pack:item/gem, pulling gem into the block atlas.
        // shard shares gem, so shard and the vanilla stick join it through their cluster.
        write("assets/pack/models/item/gem.json", """
                {"textures": {"a": "minecraft:block/stone", "b": "pack:item/gem"}}""");
        write("assets/pack/models/item/shard.json", """
                {"textures": {"a": "pack:item/gem", "b": "pack:item/shard", "c": "minecraft:item/stick"}}""");
        write("assets/pack/models/item/solo.json", """
                {"textures": {"layer0": "pack:item/solo"}}""");
        write("assets/pack/items/solo.json", """
                {"model": {"type": "minecraft:model", "model": "pack:item/solo"}}""");
        ObfuscatedModelIndex index = index(new ObfuscationSettings(), 3);
        assertTrue(index.blockAtlasTextures.containsAll(Set.of(Key.from("pack:item/gem"), Key.from("pack:item/shard"), Key.from("minecraft:item/stick"))));
        // stick is also listed for the item atlas, so a texture may sit in both sets.
        assertTrue(index.itemAtlasTextures.contains(Key.from("minecraft:item/stick")));
        // solo's model has no block texture, so solo stays standalone and its model is keyed under
        // item/.
        assertTrue(index.standaloneTextures.contains(Key.from("pack:item/solo")));
        assertTrue(index.getBlockModelPath(Key.from("pack:item/gem")).value().startsWith("block/"));
        assertTrue(index.getItemModelPath(Key.from("pack:item/solo")).value().startsWith("item/"));
    }

    @Test
    void atlasFilesPlaceVanillaTexturesInTheirAtlas() throws IOException {
        // The block atlas takes the whole misc directory, while the item atlas takes the single
        // sun texture.
        write("assets/minecraft/atlases/blocks.json", """
                {"sources": [{"type": "minecraft:directory", "source": "misc", "prefix": "misc/"}]}""");
        write("assets/minecraft/atlases/items.json", """
                {"sources": [{"type": "single", "resource": "minecraft:environment/sun"}]}""");
        // The composite lists models a and b, each pairing a vanilla texture with a pack one.
        write("assets/pack/items/pair.json", """
                {"model": {"type": "minecraft:composite", "models": [{"model": "pack:item/a"}, {"model": "pack:item/b"}]}}""");
        write("assets/pack/models/item/a.json", """
                {"textures": {"a": "minecraft:misc/pumpkinblur", "b": "pack:item/solo"}}""");
        write("assets/pack/models/item/b.json", """
                {"textures": {"a": "minecraft:environment/sun", "b": "pack:item/gem"}}""");
        ObfuscatedModelIndex index = index(new ObfuscationSettings(), 4);
        // pumpkinblur falls under the misc source, so solo, sharing model a with it, joins the
        // block atlas. sun is in the item atlas, so gem stays standalone and sun itself is not
        // counted.
        assertTrue(index.blockAtlasTextures.contains(Key.from("pack:item/solo")));
        assertTrue(index.standaloneTextures.contains(Key.from("pack:item/gem")));
        assertFalse(index.standaloneTextures.contains(Key.from("minecraft:environment/sun")));
    }

    @Test
    void theBaseAndThenTheOverlaysInOrderGiveAModel() {
        ObfuscatedModelIndex index = index(new ObfuscationSettings(), 5);
        // The base pack's ore model wins over ov1's, so only its texture joins the block atlas.
        assertInstanceOf(Key.class, index.getBlockModelPath(Key.from("pack:block/ore")));
        // ore_alt, named only by ov1's losing model, is still mapped, but by getItemModelPath.
        assertInstanceOf(Key.class, index.getItemModelPath(Key.from("pack:block/ore_alt")));
        assertNull(index.getBlockModelPath(Key.from("pack:block/ore_alt")));
    }

    @Test
    void parentChainsInheritTexturesSkipMissingParentsAndEndOnLoops() throws IOException {
        // a and b name each other as parents, a loop that resolveModel must end.
        write("assets/pack/models/block/a.json", """
                {"parent": "pack:block/b", "textures": {"a": "pack:block/a"}}""");
        write("assets/pack/models/block/b.json", """
                {"parent": "pack:block/a", "textures": {"b": "pack:block/b"}}""");
        ObfuscatedModelIndex index = index(new ObfuscationSettings(), 9);
        Path[] overlays = {pack};
        List<String> warnings = new ArrayList<>();
        // Captures messages sent to the craftengine logger so the missing-parent warning can be
        // read. The handler is removed in finally so it never reaches other tests.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("craftengine").addHandler(handler);
        try {
            // The orphan's parent file does not exist: its own textures are kept, and one warning
            // names the child and the file that was looked for.
            TexturedModel orphan = index.resolveModel(Key.from("pack:item/orphan"), Key.from("pack:item/nowhere"), Map.of("layer0", Key.from("pack:item/orphan")), overlays, new HashMap<>());
            assertEquals(Map.of("layer0", Key.from("pack:item/orphan")), orphan.textures);
            assertEquals(List.of("warning.config.resource_pack.generation.missing_parent_model pack:item/orphan assets/pack/models/item/nowhere.json"), warnings);
        } finally {
            Logger.getLogger("craftengine").removeHandler(handler);
        }

        // Starting at a with parent b picks up b's "b" texture; meeting a again ends the chain,
        // leaving keys a and b.
        TexturedModel loop = index.resolveModel(Key.from("pack:block/a"), Key.from("pack:block/b"), Map.of("a", Key.from("pack:block/a")), overlays, new HashMap<>());
        assertEquals(Set.of("a", "b"), loop.textures.keySet());
        // minecraft:block/stone is not in the pack, yet "all" maps to the stone texture, so
        // resolveModel is expected to know preset textures for some vanilla parents.
        TexturedModel preset = index.resolveModel(Key.from("pack:block/ore"), Key.from("minecraft:block/stone"), Map.of(), overlays, new HashMap<>());
        assertEquals(Map.of("all", Key.from("minecraft:block/stone")), preset.textures);
    }

    @Test
    void aMalformedSoundsFileFailsTheRun() throws IOException {
        // Unlike files read by PackJsonVisitor, which are logged and skipped, a broken sounds.json
        // must stop create with ResourcePackGenerationException.
        write("assets/pack/sounds.json", "{ not json");
        assertThrows(ResourcePackGenerationException.class, () -> index(new ObfuscationSettings(), 1));
    }
}
