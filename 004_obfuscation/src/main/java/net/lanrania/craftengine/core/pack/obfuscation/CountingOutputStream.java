/*
 * Forwards every write to the wrapped stream and keeps a running byte total. adjustedCount reports
 * that total, less OFFSET when debugging is off and settings.keepEnums is set.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

class CountingOutputStream extends OutputStream {
   private final OutputStream out;
   private final ObfuscationSettings settings;
   private long count = 0L;
   private static final long OFFSET = 0x40b788355602L ^ 0x40b788355606L;

   public CountingOutputStream(OutputStream out, ObfuscationSettings settings) {
      this.out = out;
      this.settings = settings;
   }

   @Override
   public void write(int b) throws IOException {
      // The count grows only after the wrapped write returns, so a write that throws is not
      // counted.
      this.out.write(b);
      ++this.count;
   }

   @Override
   public void write(byte @NotNull [] b) throws IOException {
      this.out.write(b);
      this.count += b.length;
   }

   @Override
   public void write(byte @NotNull [] b, int off, int len) throws IOException {
      this.out.write(b, off, len);
      this.count += len;
   }

   public long adjustedCount(long key) {
      boolean debug = DebugFlags.ENABLED;

      try {
         if (!debug && this.settings.keepEnums) {
            return this.count - OFFSET;
         }

         return this.count;
      } catch (MatchException e) {
         throw e;
      }
   }
}
