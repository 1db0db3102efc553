/*
 * Matches a regular expression at the reader's cursor and returns the matched text. The matcher's
 * region starts at the cursor, so lookingAt requires the match to begin there but not to reach the
 * end of the input.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegexParser implements MatchExtractor {
   private final Pattern pattern;
   private final ExceptionFactory errorType;

   public RegexParser(Pattern pattern, ExceptionFactory errorType) {
      super();
      this.pattern = pattern;
      this.errorType = errorType;
   }

   public String matchRegex(ParseContext context, long key) {
      long errorKey = key ^ 0x5229c7bb5d16L;
      boolean debug = DebugFlags.ENABLED;
      StringReader reader = (StringReader)context.getInput();
      String input = reader.getString();
      Matcher matcher = this.pattern.matcher(input).region(reader.getCursor(), input.length());

      if (!debug) {
         try {
            // If there is no match, an error is reported and null is returned with the cursor
            // unchanged. For example, [0-9]+ on "ab12x" with the cursor at 2 returns "12" and
            // moves the cursor to 4.
            if (!matcher.lookingAt()) {
               context.getErrors().report(errorKey, context.getMark(), this.errorType);
               return null;
            }
         } catch (MatchException e) {
            throw e;
         }

         reader.setCursor(matcher.end());
      }

      return matcher.group(0);
   }

   @Override
   public Object extractValue(ParseContext context) {
      return this.matchRegex(context, 0xa9ed34b5645L ^ 0x59c50ba2b22bL);
   }
}
