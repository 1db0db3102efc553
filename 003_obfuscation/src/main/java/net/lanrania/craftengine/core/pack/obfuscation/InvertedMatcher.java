package net.lanrania.craftengine.core.pack.obfuscation;

public record InvertedMatcher(KeyProvider matcher, boolean negated) implements KeyProvider
{
    @Override
    public boolean matches(ParseContext p, ScopedObjectMap ctx, MatchContext matchContext) {
        long l = 47556067013472L;
        boolean bl = ObfuscationFlags.enabled;
        int n = p.mark();
        boolean bl2 = this.matcher.matches(p.lookahead(), ctx, matchContext);
        try {
            p.reset(n);
            boolean bl3 = this.negated;
            if (!bl) {
                bl3 = bl3 != bl2;
            }
            return bl3;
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
