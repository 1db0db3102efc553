/*
 * Deserializes objects through a caller-supplied class loader. When that loader cannot find a
 * class by name, it falls back to a static table mapping names to primitive types. The static
 * initializer unmasks nine names and maps each one to a primitive Class, void included. The
 * GlobalFlags.active value read on each resolution decides whether the table's answer is final.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

class PrimitiveAwareObjectInputStream extends ObjectInputStream {
    private static final Map<String, Class<?>> primitiveClasses;
    private final ClassLoader classLoader;

    PrimitiveAwareObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
        super(in);
        this.classLoader = classLoader;
    }

    @Override
    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        boolean flag = GlobalFlags.active;
        String name = desc.getName();

        try {
            // Passing false loads a found class without initializing it, so its static
            // initializers do not run during resolution.
            return Class.forName(name, false, this.classLoader);
        } catch (ClassNotFoundException e) {
            Class primitive = (Class) primitiveClasses.get(name);
            // With the flag set, the table lookup is returned as is, which is null for a name
            // missing from the table. ObjectInputStream's default resolution is then never tried.
            if (flag) {
                return primitive;
            }
            if (primitive != null) {
                return primitive;
            }

            // This line is reached only with the flag clear and no table entry, so
            // ObjectInputStream's own lookup is the last resort.
            return super.resolveClass(desc);
        }
    }

    static {
        // strings are stored as XOR-masked chunks, each prefixed by the length of the next one
        String[] decoded = new String[9];
        int count = 0;
        for (String encoded : new String[] {"", ""}) {
            int length = encoded.length();
            int chunkLength = 4;
            int index = -1;
            while (true) {
                index++;
                decoded[count++] = decode(encoded.substring(index, index + chunkLength));
                index += chunkLength;
                if (index >= length) {
                    break;
                }
                chunkLength = encoded.charAt(index);
            }
        }

        // The keys come from shuffled decoded slots, so the slot order in the array does not match
        // the order of the puts.
        primitiveClasses = new Object2ObjectOpenHashMap();
        primitiveClasses.put(decoded[3], Byte.TYPE);
        primitiveClasses.put(decoded[5], Short.TYPE);
        primitiveClasses.put(decoded[4], Integer.TYPE);
        primitiveClasses.put(decoded[0], Long.TYPE);
        primitiveClasses.put(decoded[2], Float.TYPE);
        primitiveClasses.put(decoded[8], Double.TYPE);
        primitiveClasses.put(decoded[6], Boolean.TYPE);
        primitiveClasses.put(decoded[1], Character.TYPE);
        primitiveClasses.put(decoded[7], Void.TYPE);
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The masks repeat every seven characters; the character at index 10 takes 10 % 7 = 3,
            // which is mask 14.
            switch (index % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
