package net.lanrania.craftengine.core.pack.obfuscation;

/**
 * A record that, when handled, stores its value in the stack under its target and always reports
 * success.
 */
public record TargetedAction(TaggedName target, Object value) implements ExprNode {
  @Override
  public boolean handle(ParseContext parseContext, ObfuscatedStack stack, StateHandler handler) {
    long seed = 0x5fb5e69792a0L;
    long mask = 0x2084629a3d3dL;
    // The key is the XOR of two fixed constants, so every TargetedAction writes under the same
    // key.
    stack.put(seed ^ mask, this.target, this.value);
    return true;
  }

  public TaggedName getTarget() {
    return this.target;
  }
}
