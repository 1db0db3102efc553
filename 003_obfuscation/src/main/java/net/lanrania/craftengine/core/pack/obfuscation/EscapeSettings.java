/*
 * Builds brigadier syntax exceptions for an input and a failing position; the two adapters wrap
 * simple and one-argument exception types, pointing the reader at that position via
 * CharToken.readerAt.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

@FunctionalInterface
interface EscapeSettings {
   Exception createException(String input, int position);

   static EscapeSettings fromSimple(SimpleCommandExceptionType type) {
      return (input, position) -> {
         return type.createWithContext(CharToken.readerAt(input, position));
      };
   }

   static EscapeSettings fromDynamic(DynamicCommandExceptionType type, String argument) {
      return (input, position) -> {
         return type.createWithContext(CharToken.readerAt(input, position), argument);
      };
   }
}
