/*
 * Unchecked, so it can leave file visitors and constructors with no throws clause.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * Ends a pack run that cannot go on.
 */
public class ResourcePackGenerationException extends RuntimeException {

    public ResourcePackGenerationException(String message) {
        super(message);
    }

    public ResourcePackGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
