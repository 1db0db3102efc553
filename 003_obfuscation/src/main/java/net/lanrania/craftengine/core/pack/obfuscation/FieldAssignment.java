/*
 * A Matcher that stores its value under its placeholder field in the scoped map, using a fixed
 * derived long, and always succeeds.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record FieldAssignment(Placeholder field, Object value) implements Matcher {
    @Override
    public boolean withinLimit(ParseContext ctx, ScopedObjectMap map, MatchContext m) {
        map.put(field, 0x2b40827b3360L ^ 0x34329f942a63L, value);
        return true;
    }
}
