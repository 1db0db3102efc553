/*
 * Passes every write straight to the wrapped stream while keeping a running count of the bytes
 * written. countWithOffset reports that count as is, or reduced by a fixed offset when the
 * settings' ignoreCase flag is set.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

class CountingOutputStream extends OutputStream {

    private final OutputStream target;
    private final ObfuscationSettings options;
    /**
     * Counts only bytes handed to target, and the ranged write adds length rather than the array
     * size; flush and close leave the count unchanged.
     */
    private long bytesWritten = 0L;
    private static final long OFFSET = 0x5b1076271a5eL ^ 0x5b1076271a5aL;

    public CountingOutputStream(OutputStream target, ObfuscationSettings options) {
        this.target = target;
        this.options = options;
    }

    @Override
    public void write(int b) throws IOException {
        this.target.write(b);
        // The count is raised only after target.write returns, so a write that throws leaves it
        // unchanged.
        bytesWritten++;
    }

    @Override
    public void write(byte @NotNull [] bytes) throws IOException {
        this.target.write(bytes);
        bytesWritten += bytes.length;
    }

    @Override
    public void write(byte @NotNull [] bytes, int offset, int length) throws IOException {
        target.write(bytes, offset, length);
        bytesWritten += length;
    }

    @Override
    public void flush() throws IOException {
        this.target.flush();
    }

    @Override
    public void close() throws IOException {
        this.target.close();
    }

    public long countWithOffset(long referenceValue) {
        if (this.options.ignoreCase) {
            return bytesWritten - OFFSET;
        } else {
            return bytesWritten;
        }
    }
}
