/*
 * Wraps a string and renders it between angle brackets, so of("a").toString() gives "<a>".
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.NotNull;

record TaggedName(String text) {
    public static TaggedName of(String owner) {
        return new TaggedName(owner);
    }

    @Override
    @NotNull
    public String toString() {
        return "<" + text + ">";
    }
}
