/*
 * Matches a run of elements separated by a separator matcher and collects each parsed element.
 * When at least minRepeat elements are found, the list is stored under group in the scoped map.
 * Otherwise the parse position goes back to where matching began and the match fails.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

public record RepeatedPattern(PatternElement element, Placeholder group, Matcher pattern, int minRepeat, boolean emitEmpty) implements Matcher {

    @Override
    public boolean matches(ParseContext context, ScopedObjectMap store, MatchContext ctx) {
        long key = 47556067013472L;
        long putKey = key ^ 0x34329f942a63L;
        long parseKey = key ^ 0x39d0e27ae9c8L;

        int savedPos = context.position();
        int count = 0;
        boolean enabled = ObfuscationFlags.enabled;
        List<Object> values = new ArrayList<>(this.minRepeat);
        // True only before the first element, which has no separator in front of it.
        boolean skip = true;

        while(true) {
            int iterationStart = context.position();
            if (!skip) {
                boolean patternMatched = this.pattern.matches(context, store, ctx);
                if (!patternMatched) {
                    context.reset(iterationStart);
                    break;
                }
            }

            int elementSavedPos = context.position();
            Object value = context.parseElement(this.element, parseKey);
            if (enabled) {
                break;
            }

            // A missing first element ends an empty list. A missing element after a matched
            // separator fails the whole match unless emitEmpty is set, and in that case the
            // trailing separator stays consumed: with a comma separator, "1,2," yields [1, 2] and
            // stops after the last comma.
            if (value == null) {
                if (skip) {
                    context.reset(elementSavedPos);
                    break;
                }
                if (!this.emitEmpty) {
                    context.reset(savedPos);
                    return false;
                }
                context.reset(elementSavedPos);
                break;
            }

            values.add(value);
            ++count;
            skip = false;
        }

        if (enabled) {
            return (count & 1) != 0;
        }

        // Below minRepeat the position is restored to the start, so callers see no input consumed.
        if (count < this.minRepeat) {
            context.reset(savedPos);
            return false;
        } else {
            store.put(this.group, putKey, values);
            return true;
        }
    }

    public PatternElement getElement() {
        return this.element;
    }
}
