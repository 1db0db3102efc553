package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.serialization.DynamicOps;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Parses a list of tokens into a value built with the given {@link DynamicOps}.
 */
public interface ObjectParser {
    /**
     * Attempts to parse a value from the given tokens.
     *
     * @param ops      the serialization context used for creating values
     * @param pipe     the tokens to parse
     * @param reporter the parse context
     * @param seed     the seed passed on to nested parsers
     * @return the parsed value, or {@code null} if parsing fails
     */
    @Nullable
    Object parse(DynamicOps ops, List pipe, ParseContext reporter, long seed);
}
