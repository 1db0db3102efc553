/*
 * Prints a throwable's stack trace into this writer while it is constructed, so toString() returns
 * that trace.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.PrintWriter;
import java.io.StringWriter;

class StackTraceWriter extends StringWriter {
    final Throwable throwable;

    StackTraceWriter(PackObfuscator outer, Throwable throwable) {
        super();
        this.throwable = throwable;
        this.throwable.printStackTrace(new PrintWriter(this));
    }
}
