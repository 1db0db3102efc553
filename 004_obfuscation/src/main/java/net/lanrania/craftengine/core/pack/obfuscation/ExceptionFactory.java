/*
 * Turns an input string and a cursor position into a Brigadier command exception, so an error can
 * be described up front and built only when a parse fails.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

@FunctionalInterface
interface ExceptionFactory {
    Exception createException(String input, int cursor);

    static ExceptionFactory ofSimple(SimpleCommandExceptionType simpleCommandExceptionType) {
        // The reader context built from the same input and cursor is attached to the exception.
        return (input, cursor) -> simpleCommandExceptionType.createWithContext(ReaderContext.contextOf(input, cursor));
    }

    static ExceptionFactory ofDynamic(DynamicCommandExceptionType dynamicCommandExceptionType, final String argument) {
        return new ExceptionFactory(){

            @Override
            public Exception createException(String input, int cursor) {
                // The argument captured when the factory was made goes into every exception this
                // factory creates.
                return dynamicCommandExceptionType.createWithContext(ReaderContext.contextOf(input, cursor), argument);
            }
        };
    }
}
