package net.lanrania.craftengine.core.pack.obfuscation;

public record AllOfMatcher(KeyProvider[] matchers) implements KeyProvider
{
    @Override
    public boolean matches(ParseContext p, ScopedObjectMap ctx, MatchContext matchContext) {
        long l = 47556067013472L;
        boolean bl = ObfuscationFlags.enabled;
        int n = p.mark();
        for (KeyProvider keyProvider : this.matchers) {
            try {
                if (bl) break;
                if (keyProvider.matches(p, ctx, matchContext)) continue;
                p.reset(n);
                boolean bl2 = false;
                return bl2;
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
