/*
 * Judges one character at a time, through a matcher base given a mode, settings and a key derived
 * from the caller's.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class EscapeCharMatcher extends EscapeMatcherBase {
   EscapeCharMatcher(long key, int mode, EscapeSettings settings) {
      super(mode, settings, key ^ 0x8797be83258L);
   }

   @Override
   protected boolean matchChar(long key, byte keyPart, char c) {
      // The byte is masked to its low 8 bits before it is appended, so a keyPart of -1 adds 0xFF
      // rather than sign bits.
      key = key << 8 | (long)keyPart << 56 >>> 56;
      boolean flag = ObfuscationFlags.flag;

      char value;
      try {
         value = c;
         // With the flag set, the result is just the char's low bit: 'A' (65) matches and 'B' (66)
         // does not.
         if (flag) {
            return (value & 1) != 0;
         }

         // quotes and backslashes are not plain
         switch (value) {
            case '"':
            case '\'':
            case '\\':
               // value becomes a 0 or 1 result, so the low-bit test below gives false for these
               // three characters and true for any other, such as 'a'.
               value = 0;
               break;
            default:
               value = 1;
         }
      } catch (MatchException e) {
         throw e;
      }

      return (value & 1) != 0;
   }
}
