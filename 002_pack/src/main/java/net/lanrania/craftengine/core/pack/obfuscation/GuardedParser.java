/*
 * Runs its parser only when its condition passes and returns null otherwise. It pushes a mark on
 * the context's stack before the attempt and pops a frame in finally, so the pop happens on return
 * and on exception alike. When Flags.ENABLED is set it returns the condition object itself without
 * testing it.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

public record GuardedParser(ValueParser parser, ExprNode condition) implements PayloadResolver
{
    @Nullable
    @Override
    public Object resolve(final ParseContext ctx) {
        final long tagKey = 91390809753585L ^ 0x44D23FF453BBL;
        final long errorTag = 91390809753585L ^ 0x20B4C284109DL;
        final ObfuscatedStack stack = ctx.getStack();
        final boolean enabled = Flags.ENABLED;
        stack.pushMark(tagKey);
        try {
            try {
                if (enabled) {
                    return this.condition;
                }
            }
            catch (MatchException t) {
                throw t;
            }
            // The condition is tested with StateHandler.DEFAULT rather than a caller-supplied
            // handler.
            if (!this.condition.test(ctx, stack, StateHandler.DEFAULT)) {
                return null;
            }
            return this.parser.parse(ctx);
        }
        finally {
            stack.popFrame(errorTag);
        }
    }
}
