/*
 * Matcher that tries its inner matcher and succeeds either way. When the inner match fails, it
 * rewinds the context to the position recorded before the attempt, so nothing is consumed.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public record OptionalMatch(Matcher inner) implements Matcher {
   @Override
   public boolean evaluate(ParseContext context, ObjectStackMap stack, ParseScope scope) {
      long key = 65435405096035L;
      boolean debug = DebugFlags.ENABLED;
      int position = context.markPosition();
      boolean matched = this.inner.evaluate(context, stack, scope);
      if (debug) {
         return matched;
      }

      if (!matched) {
         context.restorePosition(position);
      }

      return true;
   }

   public Matcher inner() {
      return this.inner;
   }
}
