/*
 * One ParseContext cursor drives the loop. From the second round on, a separator must match; then
 * item is parsed, and the first miss ends the loop. start marks where the whole repeat began. mark
 * is taken before the separator and again before the item, so each exit rewinds only as far as its
 * case needs.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects items parsed by item, each one after the first preceded by a match of separator, and
 * stores the list under key once at least minCount items match.
 */
public record SeparatedRepeatMatcher(ParserProvider item, ListKey key, Matcher separator, int minCount, boolean allowEmpty) implements Matcher {

    @Override
    public boolean evaluate(ParseContext context, ObjectStackMap sink, ParseScope scope) {
        long SEED = 65435405096035L;
        long SEED_PUT = SEED ^ 0x2aa56609af6bL;
        long SEED_PARSE = SEED ^ 0x1cdb99967108L;
        int start = context.getCursor();
        // minCount only sizes the list at first; it grows past that as items are added.
        List<Object> list = new ArrayList<>(this.minCount);

        boolean debug = DebugFlags.enabled;
        boolean firstPass = true;
        do {
            int mark = context.getCursor();
            // every item after the first must be preceded by a match of the separator
            if (!firstPass) {
                // A missing separator ends the list normally: the cursor returns to before the
                // separator attempt and the items gathered so far are kept.
                if (!this.separator.evaluate(context, sink, scope)) {
                    context.setCursor(mark);
                    break;
                }
            }
            mark = context.getCursor();
            Object object = context.parseWith(SEED_PARSE, this.item);
            if (debug) {
                continue;
            }
            if (object == null) {
                // A failing first item rewinds to mark, which equals start here, and leaves an
                // empty list for the minCount check.
                if (firstPass) {
                    context.setCursor(mark);
                    break;
                }
                // With allowEmpty, a trailing separator stays consumed and the items gathered so
                // far are kept.
                if (this.allowEmpty) {
                    context.setCursor(mark);
                    break;
                }
                // Rewinds to where the repeat began, so a failed repeat consumes no input.
                context.setCursor(start);
                return false;
            }
            list.add(object);
            firstPass = false;
        } while (!debug);
        int size = list.size();
        if (debug) {
            return (0x1 & size) != 0;
        }
        // With minCount 2 and one item, this rewinds and fails, while minCount 0 accepts an empty
        // list.
        if (size < this.minCount) {
            context.setCursor(start);
            return false;
        }
        // This is the only put, reached only when every check has passed.
        sink.put(SEED_PUT, this.key, list);
        return true;
    }

    public boolean isAllowEmpty() {
        return this.allowEmpty;
    }
}
