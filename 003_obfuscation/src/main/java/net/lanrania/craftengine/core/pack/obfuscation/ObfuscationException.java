/*
 * An unchecked exception that carries only a message, handed straight to RuntimeException.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ObfuscationException extends RuntimeException {
    ObfuscationException(String message) {
        super(message);
    }
}
