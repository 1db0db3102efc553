/*
 * Checks the document wrapper against one sample text. It covers reading values by route and a
 * byte-identical save with comments, anchors and order intact. It also covers route lookups that
 * end in null and conversion to plain Java collections.
 */
package net.lanrania.craftengine.libraries.yaml;

import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.node;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.parse;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.route;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.node.ScalarNode;
import net.lanrania.craftengine.libraries.yaml.node.SequenceNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlDocumentTest {
    /**
     * The sample has a header comment, a comment above a key, an inline comment, an anchor reused
     * through an alias, a sequence and a trailing comment.
     */
    static final String TEXT = """
            # header
            server:
              # the port
              port: 8080 # inline
              host: &h localhost
            backup-host: *h
            list:
            - a
            - b
            # end
            """;

    @TempDir
    Path dir;

    @Test
    void loadReadAndSaveKeepCommentsOrderAndAliases() throws Exception {
        Path file = dir.resolve("config.yml");
        Files.writeString(file, TEXT);
        YamlDocument document = new SparrowYaml().load(file);

        // backup-host is the alias *h, so it reads the anchored host text.
        assertEquals(8080, YamlTestSupport.<ScalarNode>node(document, "server", "port").getInt());
        assertEquals("localhost", YamlTestSupport.<ScalarNode>node(document, "backup-host").getString());
        // An Integer step indexes into the sequence, so list, 1 is the second item, b.
        assertEquals("b", YamlTestSupport.<ScalarNode>node(document, "list", 1).getString());

        document.save(file);
        // The saved file must equal the input exactly: no comment, anchor name, layout or key
        // order may change.
        assertEquals(TEXT, Files.readString(file));
    }

    @Test
    void routesStopAtMissingStepsAndWrongKinds() {
        YamlDocument document = parse(TEXT);
        // The empty route resolves to the document itself.
        assertSame(document, document.getNodeOrNull(route()));
        assertNull(document.getNodeOrNull(route("server", "missing", "deeper")));
        // Index 2 is past the two-item list, and a key step into a sequence also ends the walk
        // with null.
        assertNull(document.getNodeOrNull(route("list", 2)));
        assertNull(document.getNodeOrNull(route("list", "a")));
        assertInstanceOf(SequenceNode.class, node(document, "list"));
    }

    @Test
    void plainValuesAreOrderedMapsAndLists() {
        Object plain = parse(TEXT).plainValue();
        // Plain values use LinkedHashMap, so key order follows the file; nested sections become
        // maps and sequences become lists. Empty text still yields an empty root section rather
        // than null.
        assertInstanceOf(LinkedHashMap.class, plain);
        Map<?, ?> map = (Map<?, ?>) plain;
        assertEquals(List.of("server", "backup-host", "list"), List.copyOf(map.keySet()));
        assertEquals(Map.of("port", 8080, "host", "localhost"), map.get("server"));
        assertEquals(List.of("a", "b"), map.get("list"));
        assertTrue(parse("").mutableValue().isEmpty());
    }
}
