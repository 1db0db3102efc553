/*
 * Adapts Brigadier command exception types into factories that build an exception for a given
 * input string and cursor position, with the context made by StringReaders.atCursor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

@FunctionalInterface interface MessageExceptionFactory {
    Exception createException(String reader, int cursor);

    static MessageExceptionFactory of(final SimpleCommandExceptionType type) {
        return (reader, cursor) -> type.createWithContext(StringReaders.atCursor(reader, cursor));
    }

    /**
     * The extra argument is captured once and passed to every exception this factory creates.
     */
    static MessageExceptionFactory ofDynamic(final DynamicCommandExceptionType type, final String right) {
        return (reader, cursor) -> type.createWithContext(StringReaders.atCursor(reader, cursor), right);
    }
}
