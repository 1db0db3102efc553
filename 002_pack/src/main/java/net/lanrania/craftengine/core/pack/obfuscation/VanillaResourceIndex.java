/*
 * Builds, once at class load, a map from category names to lists of vanilla resource keys.
 * Segments of two strings are XOR-decoded into eleven parts. These parts supply the map's keys and
 * the namespace, prefix and format used to generate numbered keys. The lists are filled from
 * AbstractPackManager's vanilla textures, models, sounds and preset item keys.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

import net.lanrania.craftengine.core.pack.AbstractPackManager;
import net.lanrania.craftengine.core.util.Key;

class VanillaResourceIndex {
	public static final Map categories;

	public static final List generatedKeys;

	public static final List textures;

	public static final List models;

	public static final List sounds;

	public static final List items;

	static {
		String obfuscated = "";
		long region = 14504668674247L;
		String[] parts = new String[11];
		int partIndex = 0;


		int scanPos = -1;
		String currentSegment = obfuscated.substring(scanPos + 1, (scanPos + 1 + (19)));
		int segmentLength = 19;
		scanPos++;
		int innerPos = -1;

		decoding:
		while (true) {
			String decoded;
			int charIndex;

			while (true) {
				char[] chars = currentSegment.toCharArray();

				for (charIndex = 0; charIndex < chars.length; charIndex++) {
					// The seven-char XOR key restarts at index 0 for each segment.
					chars[charIndex] ^= switch (charIndex % 7) {
						case 0 -> ' ';
						case 1 -> '\\';
						case 2 -> ']';
						case 3 -> '~';
						case 4 -> '~';
						case 5 -> 'b';
						default -> '.';
					};
				}

				decoded = new String(chars).intern();
				switch (innerPos) {
					case 0:
						parts[partIndex++] = decoded;
						scanPos += segmentLength;
						// Each segment is followed by one char that gives the length of the next
						// segment.
						if (scanPos < obfuscated.length()) {
							segmentLength = obfuscated.charAt(scanPos);
						} else {
							long bound = region ^ 0x4b85f205219fb9c7L;
							categories = new Object2ObjectOpenHashMap();
							generatedKeys = new ObjectArrayList();
							textures = new ObjectArrayList();
							models = new ObjectArrayList();
							sounds = new ObjectArrayList();
							items = new ObjectArrayList();

							// Four keys share the textures list, so an addition made through any
							// one of them appears under all four.
							categories.put(parts[4], generatedKeys);
							categories.put(parts[8], textures);
							categories.put(parts[10], textures);
							categories.put(parts[6], textures);
							categories.put(parts[7], textures);
							categories.put(parts[5], models);
							categories.put(parts[9], sounds);
							categories.put(parts[0], items);

							textures.addAll(AbstractPackManager.VANILLA_TEXTURES);
							models.addAll(AbstractPackManager.VANILLA_MODELS);
							items.addAll(AbstractPackManager.PRESET_ITEMS.keySet());
							sounds.addAll(AbstractPackManager.VANILLA_SOUNDS);

							// bound, cut to int, is the count of generated keys. For example, for
							// i = 3 the namespace is parts[1] and the path is parts[3] followed by
							// parts[2] formatted with 3.
							for (int i = 0; i < (int) bound; i++) {
								generatedKeys.add(Key.of(parts[1], parts[3] + String.format(parts[2], i)));
							}
							break decoding;
						}

						scanPos++;
						currentSegment = obfuscated.substring(scanPos, (scanPos + (segmentLength)));
						innerPos = 0;
						break;

					default:
						parts[partIndex++] = decoded;
						scanPos += segmentLength;
						if (scanPos < obfuscated.length()) {
							segmentLength = obfuscated.charAt(scanPos);
							scanPos++;
							currentSegment = obfuscated.substring(scanPos, (scanPos + (segmentLength)));
							continue;
						} else {
							// Once the first string is used up, decoding moves to the second
							// string. Its first segment length is fixed at 14, and innerPos 0
							// makes its end trigger the build.
							obfuscated = "";
							segmentLength = 14;
							scanPos = -1;

							scanPos++;
							currentSegment = obfuscated.substring(scanPos, (scanPos + (segmentLength)));
							innerPos = 0;
						}
						break;
				}
				// This break leaves only the inner loop, and the labeled loop then repeats with
				// the new segment; only break decoding ends it.
				break;
			}


		}

	}
}
