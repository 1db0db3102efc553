/*
 * Extracts a value only when a condition matches. It pushes a marker onto the context's stack and
 * evaluates the condition at ParseScope.ROOT, then runs the extractor on success and returns null
 * otherwise.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

public record ConditionalExtractor(ValueExtractor extractor, Matcher condition) implements MatchExtractor {
   @Override
   public @Nullable Object extractValue(ParseContext context) {
      long key = 11677266040389L;
      long pushKey = key ^ 0x15b472b8267dL;
      long pushValue = pushKey >>> 16;
      int pushChar = (int)(pushKey << 48 >>> 48);
      long restoreKey = key ^ 0x767650f12aa2L;
      boolean debug = DebugFlags.ENABLED;
      ObjectStackMap stack = context.stack();
      // The finally block pops this entry, so the stack stays balanced even if the condition or
      // the extractor throws.
      stack.putChar(pushValue, (char)pushChar);

      Object value;
      try {
         if (debug) {
            return this.condition;
         }

         if (!this.condition.evaluate(context, stack, ParseScope.ROOT)) {
            return null;
         }

         value = this.extractor.computeValue(context);
      } finally {
         stack.pop(restoreKey);
      }

      return value;
   }

   public ValueExtractor extractor() {
      return this.extractor;
   }
}
