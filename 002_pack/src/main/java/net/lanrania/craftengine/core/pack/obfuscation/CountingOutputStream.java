/*
 * Wraps another output stream, forwards every write to it and keeps a running total of the bytes
 * written, which getWrittenCount reports.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

// Internal CountingOutputStream
class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    /**
     * Grows only after the delegate's write returns, so a write that throws is not counted.
     */
    private long count = 0L;

    CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
        this.count++;
    }

    @Override
    public void write(@NotNull byte[] b) throws IOException {
        // Goes through the ranged overload so the bytes are forwarded and counted exactly once.
        this.write(b, 0, b.length);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
        this.count += (long) len;
    }

    long getWrittenCount(long seed) {
        return this.count;
    }
}
