/*
 * Binds a name on the stack to a value that the parse context looks up for the supplier. The test
 * succeeds only when that lookup yields a non-null value.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record BindingNode(ValueSupplier supplier, TaggedName name) implements ExprNode {
    @Override
    public boolean test(ParseContext ctx, ObfuscatedStack stack, StateHandler handler) {
        long key = 105234862412448L;
        long salt = key ^ 0x2084629a3d3dL;
        Object value = ctx.lookup(supplier, key ^ 0x68c8694aba7aL);
        if (value == null) return false;
        stack.put(salt, name, value);
        return true;
    }
}
