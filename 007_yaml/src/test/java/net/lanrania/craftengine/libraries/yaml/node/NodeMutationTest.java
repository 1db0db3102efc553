/*
 * Tests the mutation API on sections, sequences, scalars and the document itself by comparing
 * saved text, plain values and node identity. The sample holds a scalar anchor h with the alias
 * mirror and a section anchor s with the alias copy. The tests therefore also cover edits seen
 * through aliases, anchors that move when key order changes, and operations that must refuse or
 * return null.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.node;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.parse;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.route;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.YamlTestSupport;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeMutationTest {
    /**
     * host and shared are the anchored nodes, and mirror and copy are their aliases.
     */
    static final String TEXT = """
            # server settings
            server:
              # the host
              host: &h localhost # inline
              port: 8080
            mirror: *h
            shared: &s
              a: 1
            copy: *s
            list:
            - x
            - y
            """;

    @TempDir
    Path dir;

    @Test
    void changesShowInTheSavedTextWithTheirComments() throws Exception {
        // reorder moves list and copy to the front and keeps the rest in order. The anchor s is
        // therefore written on copy, which now comes first, and b, added through shared, shows
        // under it. Replacing server drops host and its comment but keeps the comment above the
        // server key.
        YamlDocument document = parse(TEXT);
        YamlTestSupport.<ScalarNode>node(document, "server", "host").setValue("example.org");
        YamlTestSupport.<SectionNode>node(document, "shared").set("b", 2);
        document.set("server", Map.of("port", 9090));
        // set puts a one-item list at index 1; removing index 0 then leaves only that nested list,
        // written as - - z.
        YamlTestSupport.<SequenceNode>node(document, "list").set(1, List.of("z"));
        YamlTestSupport.<SequenceNode>node(document, "list").remove(0);
        document.reorder(List.of("list", "copy"));
        // A missing key in the removal list is ignored.
        document.remove(List.of("mirror", "missing"));
        assertEquals("""
                list:
                - - z
                copy: &s
                  a: 1
                  b: 2
                # server settings
                server:
                  port: 9090
                shared: *s
                """, saved(document, dir));
    }

    @Test
    void settingAScalarChangesEveryAlias() throws Exception {
        // Setting through the alias mirror changes the one shared scalar, so host reads the new
        // text. A scalar refuses a list with IllegalArgumentException.
        YamlDocument document = parse(TEXT);
        YamlTestSupport.<ScalarNode>node(document, "mirror").setValue("example.org");
        assertEquals("example.org", YamlTestSupport.<ScalarNode>node(document, "server", "host").getString());
        assertThrows(IllegalArgumentException.class, () -> YamlTestSupport.<ScalarNode>node(document, "mirror").setValue(List.of()));
        // Removing a through copy empties shared, since both names refer to one section, which is
        // then written in flow style as {}.
        YamlTestSupport.<SectionNode>node(document, "copy").remove("a");
        assertEquals(Map.of(), YamlTestSupport.<SectionNode>node(document, "shared").plainValue());
        // The edited scalar is written under a generated anchor name instead of h, and its
        // comments stay.
        assertEquals("""
                # server settings
                server:
                  # the host
                  host: &id001 example.org # inline
                  port: 8080
                mirror: *id001
                shared: &s {}
                copy: *s
                list:
                - x
                - y
                """, saved(document, dir));
    }

    @Test
    void replacingContentsKeepsTheContainer() {
        // replaceContents keeps the same container objects and swaps only their children.
        YamlDocument document = parse(TEXT);
        SectionNode server = node(document, "server");
        server.replaceContents(Map.of("only", true));
        SequenceNode list = node(document, "list");
        list.replaceContents(List.of(1, 2, 3));
        assertSame(server, node(document, "server"));
        assertEquals(Map.of("only", true), server.plainValue());
        assertEquals(List.of(1, 2, 3), list.plainValue());
        // Removing past the end of the three items gives null, but a negative index in set throws.
        assertNull(list.remove(5));
        assertThrows(IndexOutOfBoundsException.class, () -> list.set(-1, "v"));
    }

    @Test
    void settingThroughASerializer() {
        // The enum codec stores the constant's name, so port now reads TUESDAY. A section given a
        // value that serializes to a list becomes a sequence under the same key, but the document
        // root refuses one.
        YamlDocument document = parse(TEXT);
        ScalarNode port = node(document, "server", "port");
        port.setSerialized(DayOfWeek.TUESDAY, NodeSerializers.enumCodec(DayOfWeek.class));
        assertEquals("TUESDAY", port.getString());
        YamlTestSupport.<SectionNode>node(document, "server").setSerialized(List.of(1), new ListSerializer());
        assertEquals(List.of(1), YamlTestSupport.<SequenceNode>node(document, "server").plainValue());
        assertThrows(IllegalArgumentException.class, () -> document.setSerialized(List.of(1), new ListSerializer()));
    }

    @Test
    void moveCreatesTheTargetAndRefusesWhatCannotBe() throws Exception {
        YamlDocument document = parse(TEXT);
        // Moving port to net, ports, 0 creates the missing section and sequence along the way and
        // returns the moved node.
        assertEquals(8080, document.move(route("server", "port"), route("net", "ports", 0)).value());
        assertNull(document.getNodeOrNull(route("server", "port")));
        // A missing source, and a target copy that already exists, give null and change nothing.
        // Moving the root, moving a node into itself, and moving shared into its own alias copy
        // all throw. A negative target index throws too.
        assertNull(document.move(route("missing"), route("other")));
        assertNull(document.move(route("list"), route("copy")));
        assertThrows(IllegalArgumentException.class, () -> document.move(route(), route("a")));
        assertThrows(IllegalArgumentException.class, () -> document.move(route("server"), route("server", "inner")));
        assertThrows(IllegalArgumentException.class, () -> document.move(route("shared"), route("copy", "inner")));
        assertThrows(IndexOutOfBoundsException.class, () -> document.move(route("mirror"), route("list", -1)));
        // Only the port move shows in the saved text; every refused move left its source in place.
        assertEquals("""
                # server settings
                server:
                  # the host
                  host: &h localhost # inline
                mirror: *h
                shared: &s
                  a: 1
                copy: *s
                list:
                - x
                - y
                net:
                  ports:
                  - 8080
                """, saved(document, dir));

        YamlDocument items = parse("list:\n- a\n- x: 1\n- z: 2\n");
        // The target is resolved after the source is removed. With a gone, index 1 is the item z:
        // 2, so y: a is added there and not to x: 1.
        assertEquals("a", items.move(route("list", 0), route("list", 1, "y")).value());
        assertEquals("list:\n- x: 1\n- z: 2\n  y: a\n", saved(items, dir));
    }

    @Test
    void theRootCanBeReplacedOrAdopted() throws Exception {
        // replaceRootValue swaps the document's content for the map. adoptRoot takes another
        // document's content along with its header comment. The adopted nodes then report this
        // document as their root, so later edits appear in its saved text.
        YamlDocument document = parse(TEXT);
        NodeMutation.replaceRootValue(document, Map.of("fresh", 1));
        assertEquals(Map.of("fresh", 1), document.plainValue());

        YamlDocument replacement = parse("# adopted\nkept: yes\n");
        NodeMutation.adoptRoot(document, replacement);
        YamlTestSupport.<ScalarNode>node(document, "kept").setValue(false);
        assertSame(document, node(document, "kept").root());
        assertEquals("# adopted\nkept: false\n", saved(document, dir));
    }

    /**
     * Passes the list through unchanged both ways; the cast in deserialize is unchecked.
     */
    static class ListSerializer implements net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializer<List<Integer>> {
        @Override
        public Object serialize(List<Integer> value) {
            return value;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<Integer> deserialize(Object raw) {
            return (List<Integer>) raw;
        }
    }
}
