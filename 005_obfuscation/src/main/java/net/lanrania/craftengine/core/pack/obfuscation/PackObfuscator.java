/*
 * Holds one run's state. It keeps the input folder and settings, and reads both atlas files under
 * assets/minecraft/atlases at construction. An IOException from either becomes a
 * ResourcePackGenerationException naming that folder.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.nio.file.Path;

import net.lanrania.craftengine.core.pack.atlas.AtlasDefinition;

/**
 * One obfuscation run: the pack folder, its settings, the resolver that gives ids their new keys
 * (set by KeyMapper.create from the run's seed) and the pack's block and item atlas definitions.
 */
public class PackObfuscator {
    final Path inputDir;
    final ObfuscationSettings settings;
    /**
     * Left null by the constructor, unlike the other fields.
     */
    KeyResolver keyResolver;
    final AtlasDefinition blockAtlas;
    final AtlasDefinition itemAtlas;

    public PackObfuscator(Path inputDir, ObfuscationSettings settings) {
        this.inputDir = inputDir;
        this.settings = settings;
        Path atlases = inputDir.resolve("assets/minecraft/atlases");
        try {
            this.blockAtlas = new AtlasDefinition(atlases.resolve("blocks.json"));
            this.itemAtlas = new AtlasDefinition(atlases.resolve("items.json"));
        } catch (IOException e) {
            throw new ResourcePackGenerationException("Cannot read the atlases in " + atlases + ".", e);
        }
    }
}
