/*
 * Receives indexed events. post splits a key into high, middle and low parts and forwards them to
 * dispatch with an empty stream source.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface EventSink {
   default void post(long phase_key, int event, Object payload) {
      long mixed = phase_key ^ 0x222212ad046dL;
      this.dispatch(event, (short)((int)(mixed >>> 48)), StreamSource.emptySource(), (int)(mixed << 16 >>> 32), payload, (short)((int)(mixed << 48 >>> 48)));
   }

   void update(int index, long key);

   void dispatch(int index, short high, StreamSource source, int middle, Object value, short low);
}
