package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

class PrimitiveClassObjectInputStream extends ObjectInputStream {
    private static final Map primitiveTypes;

    static {
        // Decodes the lookup keys, which are stored as two length-prefixed segments
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;
        int segment = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 50;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 36;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (segment == 0) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            segment = 0;
        }

        primitiveTypes = new Object2ObjectOpenHashMap();
        primitiveTypes.put(decoded[7], Byte.TYPE);
        primitiveTypes.put(decoded[5], Short.TYPE);
        primitiveTypes.put(decoded[8], Integer.TYPE);
        primitiveTypes.put(decoded[0], Long.TYPE);
        primitiveTypes.put(decoded[1], Float.TYPE);
        primitiveTypes.put(decoded[6], Double.TYPE);
        primitiveTypes.put(decoded[3], Boolean.TYPE);
        primitiveTypes.put(decoded[2], Character.TYPE);
        primitiveTypes.put(decoded[4], Void.TYPE);
    }

    private final ClassLoader classLoader;

    PrimitiveClassObjectInputStream(InputStream stream, ClassLoader loader) throws IOException {
        super(stream);
        this.classLoader = loader;
    }

    @Override
    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        boolean debug = DebugFlags.enabled;
        String name = desc.getName();

        try {
            return Class.forName(name, false, this.classLoader);
        } catch (ClassNotFoundException e) {
            Class primitive = (Class <?>)primitiveTypes.get(name);
            if (debug) {
                return primitive;
            }

            if (primitive != null) {
                return primitive;
            }

            return super.resolveClass(desc);
        }
    }
}
