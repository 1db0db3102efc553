/*
 * Resolves a nullable value from a parse context; both factories wrap the expression together with
 * a compiled parser or matcher in a GuardedParser.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

interface PayloadResolver {
    @Nullable Object resolve(ParseContext context);

    static PayloadResolver of(ExprNode expression, PayloadParser compiled) {
        return new GuardedParser(compiled, expression);
    }

    static PayloadResolver ofAlt(ExprNode expression, PayloadMatcher compiled) {
        return new GuardedParser(compiled, expression);
    }
}
