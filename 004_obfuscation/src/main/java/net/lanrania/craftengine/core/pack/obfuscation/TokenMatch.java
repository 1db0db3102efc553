/*
 * An immutable triple of a position, an action kind and an untyped payload, with getter-style
 * accessors.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record TokenMatch(int position, ActionType kind, Object payload) {
   public int getPosition() {
      return this.position;
   }

   public ActionType getKind() {
      return this.kind;
   }

   public Object getPayload() {
      return this.payload;
   }
}
