package net.lanrania.craftengine.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KeyTest {
    @Test
    void parsesWithAndWithoutNamespace() {
        assertEquals(Key.of("pack", "block/ore"), Key.from("pack:block/ore"));
        assertEquals("minecraft:item/stick", Key.from("item/stick").asString());
    }
}
