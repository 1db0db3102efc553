/*
 * Makes a matcher optional: an inner success is passed through, and unless the shared enabled flag
 * is set, an inner failure rewinds the cursor to its start and still counts as success.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record OptionalMatcher(Matcher inner) implements Matcher {

    @Override
    public boolean matches(ParseContext context, ScopedObjectMap object, MatchContext matchContext) {
        boolean enabled = ObfuscationFlags.enabled;
        // Only the cursor is restored; whatever the inner matcher changed in the object map or
        // match context stays.
        int i = context.getCursor();

        try {
            boolean matched = this.inner.matches(context, object, matchContext);
            if (enabled) {
                return matched;
            }
            if (matched) {
                return true;
            }
        } catch (MatchException e) {
            throw e;
        }

        // no match: rewind and succeed anyway
        context.setCursor(i);
        return true;
    }
}
