/*
 * Functional interface that computes a possibly null value from a ParseContext.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import javax.annotation.Nullable;

@FunctionalInterface
public interface ValueExtractor {
    @Nullable
    Object computeValue(ParseContext parseContext);
}
