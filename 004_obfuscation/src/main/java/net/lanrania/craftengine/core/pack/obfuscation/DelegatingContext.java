/*
 * ParseContext that forwards results, resolution, input, cursor, state and reset to a wrapped
 * AbstractContext, but hands out its own NoOpHandler as the event sink. Cursor moves made through
 * it therefore change the delegate's position, while onAction and onMark events sent through
 * getEventSink do nothing.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

class DelegatingContext implements ParseContext {
    private final EventSink handler = new NoOpHandler();
    final AbstractContext delegate;

    DelegatingContext(AbstractContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public EventSink getEventSink() {
        return this.handler;
    }
    @Override
    public ResultSink getResultSink() {
        return this.delegate.getResultSink();
    }
    @Override
    public @Nullable Object resolve(long key, Request request) {
        // XOR with 0L leaves the key unchanged, so the delegate receives the caller's key as is.
        return this.delegate.resolve(key ^ 0L, request);
    }
    @Override
    public Object getInput() {
        return this.delegate.getInput();
    }
    @Override
    public int getCursor() {
        return this.delegate.getCursor();
    }
    @Override
    public void setCursor(int cursor) {
        this.delegate.setCursor(cursor);
    }
    @Override
    public ParseState getState(long key) {
        return this.delegate.getState(key ^ 0L);
    }
    @Override
    public void reset() {
        this.delegate.reset();
    }
    @Override
    public ParseContext asParseContext() {
        // Returns the wrapper, not the delegate, so callers that ask for the parse context keep
        // the no-op sink.
        return this;
    }
}
