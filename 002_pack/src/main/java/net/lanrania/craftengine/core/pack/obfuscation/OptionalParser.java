/*
 * Makes a wrapped expression node optional: the delegate is tried once, and parsing succeeds
 * whether or not it matched.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record OptionalParser(ExprNode delegate) implements ExprNode {

    @Override
    public boolean parse(final ParseContext context, final ParseScope condition, final StateHandler stateHandler) {
        int cursor = context.getCursor();
        final boolean match = this.delegate.parse(context, condition, stateHandler);
        if (match) {
            return true;
        }
        // On a failed match, the cursor goes back to where the delegate began, so any input it
        // consumed is handed back.
        context.setCursor(cursor);
        return true;
    }
}
