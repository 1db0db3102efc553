/*
 * Event sink whose onAction and onMark callbacks ignore every argument; DelegatingContext uses it
 * to drop those events.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

public class NoOpHandler implements EventSink {
    @Override
    public void onAction(int index, short low, ActionType type, int cursor, Object value, short high) {
    }

    @Override
    public void onMark(int cursor, long key) {
    }
}
