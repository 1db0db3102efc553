/*
 * Exercises YamlFileLifecycle.load over the startup cases. An older file is backed up, upgraded
 * against the defaults and rewritten. A missing file is created from the defaults and given the
 * target version. A file with no pipeline, or already current, is left as it is. The tests assert
 * the result flags, the backup path and the exact file text.
 */
package net.lanrania.craftengine.libraries.yaml.internal;

import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.YAML;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.parse;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.route;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.upgrade.YamlUpgradePipeline;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlFileLifecycleTest {
    /**
     * Version 2 defaults with comments on keys, including the worlds key that the older file
     * lacks.
     */
    static final String DEFAULTS = """
            # config version
            version: 2
            # the greeting
            greeting: hello
            limits:
              # max players
              players: 10
              # new in version 2
              worlds: 3
            items:
              sword: 1
            """;
    /**
     * Parses anew on every call, because the pipeline changes the defaults document it is given
     * and returns it.
     */
    static final Supplier<YamlDocument> FRESH = () -> parse(DEFAULTS);
    static final YamlUpgradePipeline PIPELINE = new YamlUpgradePipeline(route("version"), 2);

    @TempDir
    Path dir;

    @Test
    void olderFileIsBackedUpUpgradedAndRewritten() throws Exception {
        Path file = dir.resolve("config.yml");
        String old = """
                version: 1
                greeting: hi # mine
                limits:
                  players: 20
                removed: true
                items:
                  axe: 2
                """;
        Files.writeString(file, old);
        // items is in keysToUse, so the local items section is taken whole. The backup function
        // points into a backup directory that does not exist before the load.
        YamlFileLifecycle.Result result = YamlFileLifecycle.load(YAML, file, FRESH, PIPELINE, List.of(route("items")), path -> dir.resolve("backup/config.yml.bak"));

        assertTrue(result.upgraded());
        assertFalse(result.created());
        assertEquals(dir.resolve("backup/config.yml.bak"), result.backupPath());
        assertEquals(old, Files.readString(result.backupPath()));
        // Expected merge: the defaults' layout and comments, plus the user's greeting with its
        // inline comment and players 20. worlds 3 comes from the defaults, removed is dropped, and
        // version goes from 1 to 2.
        assertEquals("""
                # config version
                version: 2
                # the greeting
                greeting: hi # mine
                limits:
                  # max players
                  players: 20
                  # new in version 2
                  worlds: 3
                items:
                  axe: 2
                """, Files.readString(file));
    }

    @Test
    void missingFileIsCreatedAndStamped() throws Exception {
        Path file = dir.resolve("sub/config.yml");
        // The sub directory does not exist yet. The defaults have no version key, so version 2 is
        // appended after greeting.
        YamlFileLifecycle.Result result = YamlFileLifecycle.load(YAML, file, () -> parse("greeting: hello\n"), PIPELINE, List.of(), null);
        assertTrue(result.created());
        assertEquals("greeting: hello\nversion: 2\n", Files.readString(file));
    }

    @Test
    void existingFileIsLoadedAsIs() throws Exception {
        Path file = dir.resolve("config.yml");
        Files.writeString(file, "greeting:   hi\n");
        // With a null pipeline the file is neither upgraded nor rewritten, as the unchanged extra
        // spaces after greeting show.
        YamlFileLifecycle.Result noPipeline = YamlFileLifecycle.load(YAML, file, FRESH, null, List.of(), null);
        assertFalse(noPipeline.created() || noPipeline.upgraded());
        assertEquals("greeting:   hi\n", Files.readString(file));

        Files.writeString(file, "version: 2\ngreeting:   hi\n");
        // Version 2 equals the target, so there is no upgrade, the backup function is never used,
        // and no file appears at its path.
        YamlFileLifecycle.Result current = YamlFileLifecycle.load(YAML, file, FRESH, PIPELINE, List.of(), path -> dir.resolve("never"));
        assertFalse(current.upgraded());
        assertNull(current.backupPath());
        assertEquals("hi", current.document().plainValue() instanceof java.util.Map<?, ?> map ? map.get("greeting") : null);
        assertFalse(Files.exists(dir.resolve("never")));
    }
}
