/*
 * An immutable pair of an optional command node and an optional completion; EMPTY is a shared
 * instance with both set to null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

record ParseResult(@Nullable CommandNode first, @Nullable Completion second) {
   public static final ParseResult EMPTY = new ParseResult(null, null);

   @Nullable
   public CommandNode first() {
      return this.first;
   }

   @Nullable
   public Completion second() {
      return this.second;
   }
}
