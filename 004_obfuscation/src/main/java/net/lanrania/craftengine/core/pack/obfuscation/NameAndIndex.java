/*
 * Pairs a name with an index; toString gives "name/index", such as "stone/2".
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.NotNull;

public record NameAndIndex(String name, int index) {
   @Override
   @NotNull
   public String toString() {
      return this.name + "/" + this.index;
   }

   public int index() {
      return this.index;
   }
}
