/*
 * A Matcher that always reports success, without reading input or touching the context, stack map
 * or scope.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class AcceptAllMatcher implements Matcher {
    @Override
    public boolean evaluate(ParseContext parseContext, ObjectStackMap objectStackMap, ParseScope parseScope) {
        return true;
    }

    @Override
    public String toString() {
        return "";
    }
}
