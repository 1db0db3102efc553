package net.lanrania.craftengine.core.pack.obfuscation;

public record InvertibleMatcher(Matcher2 inner, boolean negated) implements Matcher2 {
    @Override
    public boolean evaluate(ParseContext parseContext, ObjectStackMap objectStackMap, ParseScope parseScope) {
        long key = 65435405096035L;
        boolean flag = DebugFlags.enabled;
        int start = parseContext.getPosition();
        boolean matched = this.inner.evaluate(parseContext.getInput(), objectStackMap, parseScope);
        parseContext.reset(start);
        return flag ? this.negated : this.negated != matched;
    }
}
