package net.lanrania.craftengine.core.pack.obfuscation;

public record AllOfCondition(ExprNode[] conditions) implements ExprNode
{
    @Override
    public boolean test(final ParseContext context, final ObfuscatedStack stack, final StateHandler state) {
        final long mark = 105234862412448L;
        final int start = context.getPosition();
        final boolean showFlags = Flags.ENABLED;
        for (final ExprNode child : this.conditions) {
            if (showFlags) {
                return true;
            }
            final boolean result = child.test(context, stack, state);
            try {
                if (!showFlags) {
                    if (!result) {
                        context.setPosition(start);
                        return false;
                    }
                }
            }
            catch (MatchException t) {
                throw t;
            }
            if (showFlags) {
                return true;
            }
            continue;
        }
        return true;
    }
}
