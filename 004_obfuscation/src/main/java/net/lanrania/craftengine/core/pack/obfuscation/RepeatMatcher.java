/*
 * Parses the source over and over and collects each non-null result in order. If at least minCount
 * results were collected, the list is stored under target and the match succeeds; otherwise the
 * position goes back to where it started and the match fails.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

public record RepeatMatcher(ParserProvider source, ListKey target, int minCount) implements Matcher {
    @Override
    public boolean evaluate(ParseContext parseContext, ObjectStackMap objectStackMap, ParseScope parseScope) {
        long key = 65435405096035L;
        long putKey = key ^ 0x2AA56609AF6BL;
        long parseKey = key ^ 0x1CDB99967108L;
        boolean debug = DebugFlags.enabled;
        int start = parseContext.getPosition();
        List list = new ArrayList<>(this.minCount);
        do {
            int before = parseContext.getPosition();
            // A null result rewinds to before this attempt, so a failed attempt consumes no input,
            // and with DebugFlags off it ends the loop.
            Object object = parseContext.parse(parseKey, this.source);
            if (object != null) {
                list.add(object);
                continue;
            }
            parseContext.reset(before);
            if (!debug) break;
        } while (true);
        int count = list.size();
        // With minCount 0 an empty list still succeeds and is stored. With minCount 2 and only one
        // item parsed, the position is reset to start and false is returned.
        if (count >= this.minCount) {
            objectStackMap.put(putKey, this.target, list);
            return true;
        }
        parseContext.reset(start);
        return false;
    }

    public ListKey getTarget() {
        return this.target;
    }
}
