/*
 * Always succeeds, reading and changing nothing in the parse context, object map or match context.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class AlwaysMatcher implements Matcher {
    @Override
    public boolean matches(ParseContext context, ScopedObjectMap object, MatchContext matchContext) {
        return true;
    }

    @Override
    public String toString() {
        return "";
    }
}
