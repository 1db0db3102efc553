/*
 * A Brigadier simple exception type whose create methods return ParseException instead of a plain
 * CommandSyntaxException. createWithContext records the reader's whole input string and current
 * cursor in that exception.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class PackSyntaxExceptionType extends SimpleCommandExceptionType {
   private final Message message;

   public PackSyntaxExceptionType(Message message) {
      super(message);
      this.message = message;
   }

   public CommandSyntaxException create() {
      return new ParseException(this, this.message);
   }

   @Override
   public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
      return new ParseException(this, this.message, reader.getString(), reader.getCursor());
   }
}
