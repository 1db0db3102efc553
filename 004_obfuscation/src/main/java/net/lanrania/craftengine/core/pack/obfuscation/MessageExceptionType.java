/*
 * A Brigadier dynamic exception type that keeps its message function so that both factory methods
 * build a ParseException instead of the default exception, with or without the reader's input and
 * cursor.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.function.Function;

class MessageExceptionType extends DynamicCommandExceptionType {
    /**
     * Raw function; its result is cast to Message, which throws if the function returns another
     * type.
     */
    private final Function messageFunction;

    public MessageExceptionType(Function function) {
        super(function);
        this.messageFunction = function;
    }

    public CommandSyntaxException create(Object object) {
        return new ParseException(this, (Message)this.messageFunction.apply(object));
    }

    @Override
    public CommandSyntaxException createWithContext(ImmutableStringReader immutableStringReader, Object object) {
        // Copies the reader's full input string and current cursor into the exception so the error
        // can point at the position.
        return new ParseException(this, (Message)this.messageFunction.apply(object), immutableStringReader.getString(), immutableStringReader.getCursor());
    }
}
