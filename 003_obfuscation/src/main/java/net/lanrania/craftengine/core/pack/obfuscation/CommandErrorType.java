/*
 * Brigadier exception type for one fixed message whose factories build ContextSyntaxException
 * rather than the library's own exception class.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class CommandErrorType
extends SimpleCommandExceptionType {
    private final Message message;

    public CommandErrorType(Message message) {
        super(message);
        this.message = message;
    }

    /**
     * Builds the exception with only the message, for errors that have no reader position to
     * report.
     */
    public CommandSyntaxException create() {
        return new ContextSyntaxException(this, this.message);
    }

    @Override
    public CommandSyntaxException createWithContext(ImmutableStringReader imr) {
        return new ContextSyntaxException(this, this.message, imr.getString(), imr.getCursor());
    }
}
