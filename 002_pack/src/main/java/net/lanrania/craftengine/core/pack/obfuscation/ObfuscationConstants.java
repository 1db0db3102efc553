/*
 * Derives three int keys once, at class load. Each 8-character chunk of a string is packed
 * big-endian into a long, XORed with a fixed long, and cut to its low 32 bits.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ObfuscationConstants {
	static final int keyC;
	static final int keyB;
	static final int keyA;

	private ObfuscationConstants() {
	}

	static {
		try {
			String obfuscated = "";
			long folded = 57593672167387L;
			long[] parts = new long[3];
			int partIndex = 0;


			for (int i = 0; i < obfuscated.length(); i += 8) {
				String chunk = obfuscated.substring(i, i + 8);

				byte[] bytes = chunk.getBytes("");
				long packed = ((bytes[0] & 0xFFL) << 56) |
						((bytes[1] & 0xFFL) << 48) |
						((bytes[2] & 0xFFL) << 40) |
						((bytes[3] & 0xFFL) << 32) |
						((bytes[4] & 0xFFL) << 24) |
						((bytes[5] & 0xFFL) << 16) |
						((bytes[6] & 0xFFL) << 8) |
						(bytes[7] & 0xFFL);

				// The chunk order picks the slot: the first chunk goes to parts[0] (keyA), the
				// second to parts[1] (keyB) and the third to parts[2] (keyC).
				parts[partIndex++] = packed ^ folded;
			}

			keyA = (int) parts[0];
			keyC = (int) parts[2];
			keyB = (int) parts[1];
		} catch (Throwable t) {
			// The caught throwable, checked or not, is rethrown as it is, so class initialization
			// fails with that cause.
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
