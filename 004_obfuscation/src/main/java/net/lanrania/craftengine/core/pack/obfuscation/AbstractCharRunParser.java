/*
 * Reads a run of characters that a subclass accepts, starting at the reader's cursor, and returns
 * it as the extracted value. readWhileMatching calls matchesChar on each character in turn and
 * stops at the first rejected character, at the end of input, or once the run reaches maxLength. A
 * run shorter than minLength is reported as an error and yields null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

abstract class AbstractCharRunParser implements MatchExtractor {
   private final int minLength;
   private final int maxLength;
   private final ExceptionFactory errorType;
   // the low 32 bits of this value are Integer.MAX_VALUE
   private static final long MASK = 0xf431898adc7cd421L ^ 0x2348a3832bdeL;

   /**
    * The key argument is unused, and maxLength is taken from the low 32 bits of MASK.
    */
   public AbstractCharRunParser(long key, int minLength, ExceptionFactory errorType) {
      this(minLength, (int)MASK, errorType);
   }

   public AbstractCharRunParser(int minLength, int maxLength, ExceptionFactory errorType) {
      super();
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.errorType = errorType;
   }

   /**
    * Called once per position, left to right, with a key derived from the caller's key; the first
    * false ends the run.
    */
   protected abstract boolean matchesChar(char c, long key);

   @Nullable
   public String readWhileMatching(ParseContext context, long key) {
      long errorKey = key ^ 0x12442d2e65dL;
      long charKey = key ^ 0x565537068e1eL;
      StringReader reader = (StringReader)context.getInput();
      String input = reader.getString();
      boolean debug = DebugFlags.ENABLED;
      int start = reader.getCursor();

      int end = start;
      int length;
      while(true) {
         if (end >= input.length()) {
            length = end - start;
            break;
         }

         boolean matches;
         try {
            matches = this.matchesChar(input.charAt(end), charKey);
         } catch (MatchException e) {
            throw e;
         }

         if (debug) {
            length = matches ? 1 : 0;
            break;
         }

         if (key <= 0L) {
            length = (matches ? 1 : 0) - start;
            break;
         }

         // length counts only the characters already accepted, because it is taken before end
         // advances; for example, maxLength 3 on "abcd" stops with end at 3 and returns "abc".
         length = end - start;
         if (!matches || length >= this.maxLength) {
            break;
         }

         ++end;
      }

      int check = debug ? 1 : 0;
      if (key > 0L) {
         if (debug) {
            return input.substring(start, end);
         }

         check = length;
      }

      if (check < this.minLength) {
         // On failure the cursor is not moved, and the error is recorded in the context's error
         // list at the context's current mark.
         try {
            context.getErrors().report(errorKey, context.getMark(), this.errorType);
         } catch (MatchException e) {
            throw e;
         }

         return null;
      } else {
         reader.setCursor(end);
         return input.substring(start, end);
      }
   }

   @Override
   @Nullable
   public Object extractValue(ParseContext context) {
      return this.readWhileMatching(context, 0xa9ed34b5645L ^ 0xac88ecb0960L);
   }
}
