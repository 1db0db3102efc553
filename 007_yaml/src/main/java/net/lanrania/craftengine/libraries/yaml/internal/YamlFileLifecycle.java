/*
 * Loads a YAML document from a path and keeps the file on disk in step with it: a missing file is
 * created from a fresh default document, and an existing one is passed to an optional upgrade
 * pipeline. When the pipeline reports that an upgrade is needed, the upgraded document is saved
 * over the file, after an optional backup. The returned Result tells which of these branches ran.
 */
package net.lanrania.craftengine.libraries.yaml.internal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

import net.lanrania.craftengine.libraries.yaml.SparrowYaml;
import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.route.Route;
import net.lanrania.craftengine.libraries.yaml.upgrade.YamlUpgradePipeline;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class YamlFileLifecycle {
    private YamlFileLifecycle() {
    }

    /**
     * Result has created true only when the file was missing, and upgraded true only when the
     * pipeline upgraded it. backupPath is non-null only when an upgrade happened and a backup
     * factory was given.
     */
    public static @NotNull Result load(
            @NotNull SparrowYaml yaml,
            @NotNull Path path,
            @NotNull Supplier<YamlDocument> freshDocumentFactory,
            @Nullable YamlUpgradePipeline pipeline,
            @NotNull Collection<Route> keysToUse,
            @Nullable Function<Path, Path> backupPathFactory
    ) throws IOException {
        if (!Files.exists(path)) {
            YamlDocument document = freshDocumentFactory.get();
            // A newly created document is stamped with the pipeline's target version before its
            // first save.
            if (pipeline != null) {
                pipeline.writeTargetVersion(document);
            }
            save(path, document);
            return new Result(document, true, false, null);
        }

        YamlDocument localDocument = yaml.load(path);
        // Without a pipeline the loaded document is returned as is, and nothing is written back.
        if (pipeline == null) {
            return new Result(localDocument, false, false, null);
        }

        // A fresh default document is the reference that needsUpgrade compares against and upgrade
        // merges from, limited by keysToUse.
        YamlDocument defaultDocument = freshDocumentFactory.get();
        if (!pipeline.needsUpgrade(localDocument, defaultDocument)) {
            return new Result(localDocument, false, false, null);
        }

        YamlDocument upgraded = pipeline.upgrade(localDocument, defaultDocument, keysToUse);
        Path backupPath = null;
        if (backupPathFactory != null) {
            backupPath = backupPathFactory.apply(path);
            // The backup is copied before the upgraded document is written over the path.
            yaml.backupFile(path, backupPath);
        }
        save(path, upgraded);
        return new Result(upgraded, false, true, backupPath);
    }

    private static void save(Path path, YamlDocument document) throws IOException {
        // Missing parent directories are created first so that saving into a new folder succeeds.
        // A bare file name has no parent, so this step is skipped.
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        document.save(path);
    }

    public record Result(
            @NotNull YamlDocument document,
            boolean created,
            boolean upgraded,
            @Nullable Path backupPath
    ) {
        @Override
        public @NotNull YamlDocument document() {
            return document;
        }

        @Override
        public @Nullable Path backupPath() {
            return backupPath;
        }
    }
}
