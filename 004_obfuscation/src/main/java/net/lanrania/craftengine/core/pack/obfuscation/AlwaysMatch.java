/*
 * Matcher that commits the given scope and reports success on every call, whatever the input.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class AlwaysMatch implements Matcher {
   @Override
   public boolean evaluate(ParseContext context, ObjectStackMap stack, ParseScope scope) {
      scope.commit();
      return true;
   }

   @Override
   public String toString() {
      return "";
   }
}
