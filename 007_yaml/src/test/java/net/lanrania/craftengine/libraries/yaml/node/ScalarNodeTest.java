/*
 * Checks how ScalarNode reads one parsed value. Typed getters convert it, a key with no value
 * gives null, zero or false unless a default is given, and an enum read goes through a
 * NodeSerializer registered for that enum type rather than a name lookup. Each test parses its own
 * document and takes the node by its top-level key.
 */
package net.lanrania.craftengine.libraries.yaml.node;

import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.node;
import static net.lanrania.craftengine.libraries.yaml.YamlTestSupport.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.DayOfWeek;

import net.lanrania.craftengine.libraries.yaml.SparrowYaml;
import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.serializer.NodeSerializer;

import org.junit.jupiter.api.Test;

class ScalarNodeTest {
    /**
     * Each key covers one case: flag is a quoted string yet reads as a boolean, big is past the
     * int range so it needs getLong, and absent has no value at all.
     */
    static final String TEXT = """
            name: 5
            flag: "true"
            count: 42
            big: 12345678901
            ratio: 0.5
            day: MONDAY
            absent:
            """;

    ScalarNode scalar(YamlDocument document, String key) {
        return node(document, key);
    }

    @Test
    void typedReadsConvertTheValue() {
        YamlDocument document = parse(TEXT);
        // The number 5 still comes back as the text "5" from getString.
        assertEquals("5", scalar(document, "name").getString());
        assertTrue(scalar(document, "flag").getBoolean());
        assertEquals(42, scalar(document, "count").getInt());
        assertEquals(12345678901L, scalar(document, "big").getLong());
        assertEquals(0.5f, scalar(document, "ratio").getFloat());
        assertEquals(42.0, scalar(document, "count").getDouble());
        assertEquals(DayOfWeek.MONDAY, scalar(document, "day").getEnum(DayOfWeek.class));
        // MONDAY is no number, and "5" names no DayOfWeek constant, so each typed read throws
        // instead of giving a default.
        assertThrows(NumberFormatException.class, () -> scalar(document, "day").getInt());
        assertThrows(IllegalArgumentException.class, () -> scalar(document, "name").getEnum(DayOfWeek.class));
    }

    @Test
    void absentValuesGiveDefaults() {
        ScalarNode absent = scalar(parse(TEXT), "absent");
        // With no value the plain getters give null, false or 0, while the OrDefault forms take
        // either a value or a supplier; the last check shows that a present value wins over the
        // default.
        assertNull(absent.getString());
        assertEquals("d", absent.getStringOrDefault("d"));
        assertEquals("s", absent.getStringOrDefault(() -> "s"));
        assertFalse(absent.getBoolean());
        assertTrue(absent.getBooleanOrDefault(() -> true));
        assertEquals(0, absent.getInt());
        assertEquals(7, absent.getIntOrDefault(7));
        assertEquals(8L, absent.getLongOrDefault(() -> 8L));
        assertEquals(1.5, absent.getDoubleOrDefault(1.5));
        assertNull(absent.getEnum(DayOfWeek.class));
        assertEquals(DayOfWeek.FRIDAY, absent.getEnumOrDefault(DayOfWeek.FRIDAY, DayOfWeek.class));
        assertEquals(DayOfWeek.SUNDAY, absent.getEnumOrDefault(() -> DayOfWeek.SUNDAY, DayOfWeek.class));
        assertEquals(DayOfWeek.MONDAY, scalar(parse(TEXT), "day").getEnumOrDefault(DayOfWeek.FRIDAY, DayOfWeek.class));
    }

    @Test
    void aRegisteredSerializerWinsOverTheEnumCodec() {
        SparrowYaml yaml = new SparrowYaml();
        yaml.serializers().register(DayOfWeek.class, new NodeSerializer<>() {
            @Override
            public Object serialize(DayOfWeek value) {
                return value.getValue();
            }

            @Override
            public DayOfWeek deserialize(Object raw) {
                // raw is the parsed number: for day: 3, DayOfWeek.of(3) is WEDNESDAY, counting
                // Monday as 1.
                return DayOfWeek.of(((Number) raw).intValue());
            }
        });
        YamlDocument document = yaml.load(new java.io.StringReader("day: 3\n"));
        // A name lookup of "3" would fail, so getting WEDNESDAY shows that the registered
        // serializer was used.
        assertEquals(DayOfWeek.WEDNESDAY, scalar(document, "day").getEnum(DayOfWeek.class));
    }
}
