/*
 * Payload tagged with an order value and the TokenStreamSource that supplies its children.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

 record SourcedEntry(int order, TokenStreamSource source, Object payload) {
    public TokenStreamSource getSource() {
        return this.source;
    }
}
