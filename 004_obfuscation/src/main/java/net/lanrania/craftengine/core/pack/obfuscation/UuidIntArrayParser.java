/*
 * Codec conversion that reads the first node as a string, parses it as a UUID and returns it as an
 * int list built by the ops from UUIDUtil's int-array form. A missing string or an unparsable UUID
 * reports INVALID_UUID at the context's current cursor and returns null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.lanrania.craftengine.libraries.nbt.util.UUIDUtil;

class UuidIntArrayParser implements Codec {
    @Override
    public Object convert(long key, DynamicOps ops, List nodes, ParseContext context) {
        long errorKey = key ^ 0x6a3e36177fa7L;
        boolean flag = FlagHolder.flag;
        // Requires at least one node; List.getFirst throws NoSuchElementException on an empty
        // list.
        Optional<String> text = ops.getStringValue(nodes.getFirst()).result();
        Object value = text;
        if (!flag) {
            if (text.isEmpty()) {
                context.getEventSink().reportError(errorKey, context.getCursor(), ErrorType.INVALID_UUID);
                return null;
            }

            value = text.get();
        }

        UUID uuid;
        try {
            uuid = UUID.fromString((String) value);
        } catch (IllegalArgumentException ex) {
            context.getEventSink().reportError(errorKey, context.getCursor(), ErrorType.INVALID_UUID);
            return null;
        }
        return ops.createIntList(IntStream.of(UUIDUtil.uuidToIntArray(uuid)));
    }
}
