/*
 * Runs each child matcher in turn against one shared parse context and returns true when the loop
 * finishes; on a child's failure it rewinds the context to where the sequence began and returns
 * false.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record AllOfMatcher(Matcher[] matchers) implements Matcher
{
    @Override
    public boolean matches(ParseContext p, ScopedObjectMap ctx, MatchContext matchContext) {
        long l = 47556067013472L;
        boolean enabled = ObfuscationFlags.enabled;
        // Saved before any child runs, so a failure partway through also undoes the input consumed
        // by the earlier children that did match.
        int mark = p.mark();
        for (Matcher keyProvider : this.matchers) {
            try {
                if (enabled) break;
                if (keyProvider.matches(p, ctx, matchContext)) continue;
                p.reset(mark);
                return false;
            }
            catch (MatchException matchException) {
                try {
                    throw matchException;
                }
                catch (MatchException matchException2) {
                    throw matchException2;
                }
            }
        }
        return true;
    }
}
