/*
 * Reads from a brigadier StringReader the run of characters, starting at the cursor, that the
 * subclass's matchChar accepts, capped at maxLength. With the shared enabled flag clear and a
 * non-negative key, a run shorter than minLength is reported through the error reporter using the
 * EscapeSettings factory and yields null with the cursor unchanged; otherwise the cursor moves
 * past the run, which is returned.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

abstract class EscapeMatcherBase implements ValueReader {
   private final int minLength;
   private final int maxLength;
   private final EscapeSettings exceptionFactory;
   private static final long defaultMaxLength = 0x4b65889e9742c821L ^ 0x4384e8bd37deL;

   public EscapeMatcherBase(int minLength, EscapeSettings exceptionFactory, long key) {
      this(minLength, (int)defaultMaxLength, exceptionFactory);
   }

   public EscapeMatcherBase(int minLength, int maxLength, EscapeSettings exceptionFactory) {
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.exceptionFactory = exceptionFactory;
   }

   @Nullable
   public String readString(long key, ParseContext reader) {
      long mixedKey = key ^ 0x42dfd838f91aL;
      // Splits the mixed key into its top 56 bits for matchChar and its low 8 bits as a byte salt.
      long matchKey = mixedKey >>> 8;
      int matchSalt = (int) (mixedKey << 56 >>> 56);
      long errorKey = key ^ 0x4cf53441f675L;
      StringReader stringReader = (StringReader) reader.getReader();
      String string = stringReader.getString();
      boolean enabled = ObfuscationFlags.enabled;
      int start = stringReader.getCursor();
      int end = start;
      int length;

      // consume matching characters, up to maxLength of them
      while (true) {
         if (end < string.length()) {
            boolean matched = this.matchChar(matchKey, (byte) matchSalt, string.charAt(end));
            if (enabled) {
               length = matched ? 1 : 0;
               break;
            }

            if (key < 0L) {
               length = (matched ? 1 : 0) - start;
               break;
            }

            // Stops at the first rejected character or once maxLength characters are taken; e.g.
            // on ab1 from cursor 0, with letters accepted and maxLength 5, end stops at 2.
            if (matched && end - start < this.maxLength) {
               end++;
               continue;
            }
         }

         length = end - start;
         break;
      }

      if (key >= 0L && enabled) {
         return string.substring(start, end);
      }

      int checked = key >= 0L ? length : (enabled ? 1 : 0);
      // Continuing the example, minLength 3 makes the run of 2 too short, so an error is reported
      // and null returned; with minLength 2 the cursor moves to 2 and ab is returned.
      if (checked < this.minLength) {
         reader.errorReporter().report(errorKey, reader.getCursor(), this.exceptionFactory);
         return null;
      }

      stringReader.setCursor(end);
      return string.substring(start, end);
   }

   protected abstract boolean matchChar(long key, byte salt, char c);

   @Override
   @Nullable
   public Object apply(ParseContext stringReader) {
      return this.readString(0x29582e763fefL ^ 0x48d05e510344L, stringReader);
   }
}
