/*
 * Produces a possibly null value from a ParseContext. Both factories wrap a condition Matcher,
 * together with either a ValueExtractor or an ActionType, in a GuardedAction.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

interface MatchExtractor {
    @Nullable
    Object extractValue(ParseContext parseContext);

    static MatchExtractor withFunction(Matcher condition, ValueExtractor function) {
        return new GuardedAction(function, condition);
    }

    static MatchExtractor withAction(Matcher condition, ActionType action) {
        return new GuardedAction(action, condition);
    }
}
