/*
 * Brigadier dynamic exception type whose message is computed from an argument by the stored
 * factory; like CommandErrorType, it produces ContextSyntaxException.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.function.Function;

class MessageExceptionType
extends DynamicCommandExceptionType {
    private final Function<Object, Message> messageFactory;

    public MessageExceptionType(Function<Object, Message> function) {
        super(function);
        this.messageFactory = function;
    }

    /**
     * Applies the factory to the argument and builds an exception without any input context.
     */
    public CommandSyntaxException create(Object object) {
        return new ContextSyntaxException(this, (Message)this.messageFactory.apply(object));
    }

    @Override
    public CommandSyntaxException createWithContext(ImmutableStringReader imr, Object object) {
        // Same message as create, plus the reader's string and cursor position.
        return new ContextSyntaxException(this, (Message)this.messageFactory.apply(object), imr.getString(), imr.getCursor());
    }
}
