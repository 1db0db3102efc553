/*
 * Reads the first argument as a UUID string and returns it as an int list built by the ops. If the
 * string is missing or is not a valid UUID, it records a failure at the context's current index
 * and returns null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.lanrania.craftengine.libraries.nbt.util.UUIDUtil;

class UuidParser implements ObjectParser {
	@Override
	public Object parse(DynamicOps ops, List args, ParseContext ctx, long mask) {
		// After the XOR, the high 32 bits become hash, bits 24–31 become tag, and the low 24 bits
		// become ref.
		long packed = mask ^ 0x2c5867adcc6eL;
		int hash = (int) (packed >>> 32);
		int tag = (int) ((packed << 32) >>> 56);
		int ref = (int) ((packed << 40) >>> 40);
		boolean checkBit = Flags.strictMode;

		Optional s = ops.getStringValue(args.getFirst()).result();
		Object str;
		if (checkBit) {
			str = s;
		} else {
			if (s.isEmpty()) {
				ctx.entries().recordFailure(ctx.currentIndex(), hash, ParserRegistry.stringParser, (byte) tag, ref);
				return null;
			}

			str = s.get();
		}

		UUID id;
		try {
			id = UUID.fromString((String) str);
		} catch (IllegalArgumentException ex) {
			ctx.entries().recordFailure(ctx.currentIndex(), hash, ParserRegistry.stringParser, (byte) tag, ref);
			return null;
		}

		return ops.createIntList(IntStream.of(UUIDUtil.uuidToIntArray(id)));
	}
}
