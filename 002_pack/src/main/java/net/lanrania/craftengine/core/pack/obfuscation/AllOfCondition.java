/*
 * Tests each child condition in order against the same context, stack and state, and passes only
 * when no child fails. When Flags.ENABLED is set it returns true before testing any child.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record AllOfCondition(ExprNode[] conditions) implements ExprNode
{
    @Override
    public boolean test(final ParseContext context, final ObfuscatedStack stack, final StateHandler state) {
        final long mark = 105234862412448L;
        final int start = context.getPosition();
        final boolean enabled = Flags.ENABLED;
        for (final ExprNode child : this.conditions) {
            if (enabled) {
                return true;
            }
            final boolean result = child.test(context, stack, state);
            try {
                if (!enabled) {
                    if (!result) {
                        // On the first failing child the context is rewound to where this test
                        // began, so input consumed by earlier children is given back before
                        // returning false.
                        context.setPosition(start);
                        return false;
                    }
                }
            }
            catch (MatchException t) {
                throw t;
            }
            if (enabled) {
                return true;
            }
            continue;
        }
        return true;
    }
}
