/*
 * Adapts a ParseNode to ParseContext. Stack, pair reads, value, index, state and reset calls are
 * forwarded to the node. The entry store is a fresh SimpleEntryStore that belongs to this wrapper
 * alone.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

class ParseContextDelegate implements ParseContext {
	private final EntryStore entries;
	final ParseNode node;

	ParseContextDelegate(ParseNode node) {
		this.node = node;
		this.entries = new SimpleEntryStore();
	}

	@Override
	public EntryStore entries() {
		return this.entries;
	}

	@Override
	public ObfuscatedStack stack() {
		return this.node.stack();
	}

	@Override
	@Nullable
	public Object readPair(PairSource source, long mask) {
		// XOR with zero leaves the mask unchanged, so the node receives the caller's mask as it
		// is.
		return this.node.readPair(source, mask ^ 0L);
	}

	@Override
	public Object currentValue() {
		return this.node.currentValue();
	}

	@Override
	public int currentIndex() {
		return this.node.currentIndex();
	}

	@Override
	public void setIndex(int index) {
		this.node.setIndex(index);
	}

	@Override
	public StateHandler stateFor(long mask) {
		return this.node.stateFor(mask ^ 0L);
	}

	@Override
	public void reset() {
		this.node.reset();
	}

	@Override
	public ParseContext context() {
		// Returns itself, so callers going through context() reach this same entry store.
		return this;
	}
}
