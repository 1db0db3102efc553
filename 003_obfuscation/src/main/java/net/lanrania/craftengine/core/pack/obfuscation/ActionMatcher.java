/*
 * Always succeeds after telling the match context to perform its action, leaving the parse cursor
 * untouched.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ActionMatcher implements Matcher {
    @Override
    public boolean matches(ParseContext context, ScopedObjectMap object, MatchContext matchContext) {
        matchContext.performAction();
        return true;
    }

    @Override
    public String toString() {
        return "";
    }
}
