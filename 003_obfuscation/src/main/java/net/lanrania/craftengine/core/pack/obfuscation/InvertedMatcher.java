/*
 * Lookahead matcher that runs the wrapped matcher on a lookahead view, rewinds the context
 * afterward, and combines the match result with the negated flag.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record InvertedMatcher(Matcher matcher, boolean negated) implements Matcher
{
    @Override
    public boolean matches(ParseContext p, ScopedObjectMap ctx, MatchContext matchContext) {
        long l = 47556067013472L;
        boolean enabled = ObfuscationFlags.enabled;
        int mark = p.mark();
        boolean matched = this.matcher.matches(p.lookahead(), ctx, matchContext);
        try {
            // Rewinds so the check consumes no input whether or not the inner matcher succeeded.
            p.reset(mark);
            boolean result = this.negated;
            if (!enabled) {
                // Result is whether the match differs from negated. Example: with negated true and
                // a failed inner match, true != false gives true; with negated false the inner
                // result passes through unchanged.
                result = result != matched;
            }
            return result;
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

    public boolean isNegated() {
        return this.negated;
    }
}
