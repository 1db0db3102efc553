/*
 * Always passes after running the given state handler once, and its toString is empty.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class PassThroughCondition implements ExprNode
{
    @Override
    public boolean test(final ParseContext context, final ObfuscatedStack stack, final StateHandler state) {
        state.run();
        return true;
    }
    
    @Override
    public String toString() {
        return "";
    }
}
