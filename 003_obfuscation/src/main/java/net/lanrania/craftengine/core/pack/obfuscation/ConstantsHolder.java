/*
 * Builds one interned string when the class loads by XOR-ing each char of a literal with a mask
 * that cycles every seven positions; every instance stores that shared string in self and starts
 * from an empty token stream source.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ConstantsHolder {
   TokenStreamSource sharedState = TokenStreamSource.empty();
   Object self;
   private static final String value;

   ConstantsHolder(long key) {
      this.self = value;
   }

   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      // the first char is decoded before the length is checked
      do {
         byte mask;
         // The masks repeat with period seven, so index 9 uses the mask for 9 % 7 = 2, which is
         // 79.
         switch (index % 7) {
            case 0 -> mask = 11;
            case 1 -> mask = 31;
            case 2 -> mask = 79;
            case 3 -> mask = 31;
            case 4 -> mask = 95;
            case 5 -> mask = 48;
            default -> mask = 21;
         }

         chars[index] = (char)(chars[index] ^ mask);
         ++index;
      } while (index < length);

      value = (new String(chars)).intern();
   }
}
