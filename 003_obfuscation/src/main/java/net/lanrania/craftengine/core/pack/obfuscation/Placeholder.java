/*
 * Wraps a text string; toString encloses it in angle brackets, so text id prints as <id>, while
 * text() returns it bare.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.NotNull;

record Placeholder(String text) {
    @Override
    @NotNull
    public String toString() {
        return "<" + this.text + ">";
    }

    public static Placeholder of(String input) {
        return new Placeholder(input);
    }

    public String text() {
        return this.text;
    }
}
