/*
 * Pairs an argument parser with a token parser delegate that is assigned after construction.
 * getTokenParser returns the delegate. If the delegate is still null, Objects.requireNonNull calls
 * get on this object to build the exception message, which is PREFIX followed by the argument
 * parser's string form.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

class LazyParser implements ParserProvider, Supplier {
   private final ListKey parser;
   @Nullable
   MatchExtractor delegate;
   private static final String PREFIX;

   LazyParser(ListKey parser) {
      super();
      this.parser = parser;
   }

   @Override
   public ListKey getArgumentParser() {
      return this.parser;
   }

   @Override
   public MatchExtractor getTokenParser() {
      return (MatchExtractor)Objects.requireNonNull(this.delegate, this);
   }

   /**
    * The key argument is unused.
    */
   public String describe(long key) {
      String name = String.valueOf(this.parser);
      return PREFIX + name;
   }

   @Override
   public Object get() {
      return this.describe(0x198b254a5faeL ^ 0x47ae88846329L);
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // each character is XORed with a key that repeats every seven characters
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 54;
               break;
            case 1:
               mask = 15;
               break;
            case 2:
               mask = 52;
               break;
            case 3:
               mask = 101;
               break;
            case 4:
               mask = 85;
               break;
            case 5:
               mask = 65;
               break;
            default:
               mask = 46;
         }

         chars[index] = (char)(chars[index] ^ mask);
         ++index;
      } while (index < chars.length);

      // PREFIX is built once, when the class loads, and is interned.
      PREFIX = (new String(chars)).intern();
   }
}
