/*
 * A record holding a key string and a value string, plus eight shared constants built once when
 * the class loads. The static block decodes thirteen strings from two sources and pairs them by
 * fixed index, so several constants share the same value string.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record StringPair(String key, String value) {
   public static final StringPair PAIR_1;
   public static final StringPair PAIR_2;
   public static final StringPair PAIR_3;
   public static final StringPair PAIR_4;
   public static final StringPair PAIR_5;
   public static final StringPair PAIR_6;
   public static final StringPair PAIR_7;
   public static final StringPair PAIR_8;

   public static StringPair of(String key, String value) {
      return new StringPair(key, value);
   }

   public String getValue() {
      return this.value;
   }

   static {
      long seed = 40281515270041L;
      // The two sources together must yield at most thirteen chunks, or the array overflows.
      String[] values = new String[13];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char chunkLength = 5;
      int offset = -1;
      boolean lastSource = false;

      // values are read from two sources in turn; after each chunk comes the length of the next one
      while(true) {
         // offset starts at -1, so this increment makes the first chunk start at 0; after that, it
         // steps past the length character that came before the chunk.
         ++offset;
         char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 71;
                  break;
               case 1:
                  mask = 52;
                  break;
               case 2:
                  mask = 13;
                  break;
               case 3:
                  mask = 67;
                  break;
               case 4:
                  mask = 102;
                  break;
               case 5:
                  mask = 37;
                  break;
               default:
                  mask = 36;
            }

            // The XOR mask repeats with a period of seven characters within each chunk.
            chars[index] = (char)(chars[index] ^ mask);
            ++index;
         } while (index < chars.length);

         values[count++] = (new String(chars)).intern();
         offset += chunkLength;
         // When the first source runs out, the second source is loaded with a starting chunk
         // length of 4, and the loop ends once that source is also used up.
         if (offset < sourceLength) {
            chunkLength = source.charAt(offset);
            continue;
         }

         if (lastSource) {
            break;
         }

         source = "";
         sourceLength = "".length();
         chunkLength = 4;
         offset = -1;
         lastSource = true;
      }

      // Each pair takes its strings by fixed index, and values[0] serves as the value of PAIR_2
      // through PAIR_5.
      PAIR_1 = of(values[12], values[1]);
      PAIR_2 = of(values[7], values[0]);
      PAIR_3 = of(values[3], values[0]);
      PAIR_4 = of(values[10], values[0]);
      PAIR_5 = of(values[9], values[0]);
      PAIR_6 = of(values[5], values[11]);
      PAIR_7 = of(values[8], values[2]);
      PAIR_8 = of(values[6], values[4]);
   }
}
