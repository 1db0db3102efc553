package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

/**
 * Pairs an optional command node with an optional redirect value; either may be null, and EMPTY is
 * the shared result with neither set.
 */
record CommandParseResult(@Nullable CommandNode command, @Nullable NumericType redirect)
{
    public static final CommandParseResult EMPTY;
    
    @Nullable
    public CommandNode command() {
        return this.command;
    }
    
    @Nullable
    public NumericType getRedirect() {
        return this.redirect;
    }
    
    static {
        EMPTY = new CommandParseResult(null, null);
    }
}
