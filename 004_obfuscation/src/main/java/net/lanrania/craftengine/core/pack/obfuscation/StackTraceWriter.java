/*
 * String writer that is filled with the given throwable's stack trace when it is constructed;
 * toString then returns that trace.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.PrintWriter;
import java.io.StringWriter;

class StackTraceWriter extends StringWriter {
    final Throwable cause;

    StackTraceWriter(PackObfuscator unused, Throwable cause) {
        this.cause = cause;
        PrintWriter pw = new PrintWriter(this);
        this.cause.printStackTrace(pw);
    }
}
