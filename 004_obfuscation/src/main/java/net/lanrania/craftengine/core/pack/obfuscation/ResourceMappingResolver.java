package net.lanrania.craftengine.core.pack.obfuscation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.BiConsumer;

class ResourceMappingResolver {
    private final Path basePath;
    private static final String backupSuffix;

    ResourceMappingResolver(Path path) {
        this.basePath = path;
    }

    Map resolveMappings(long l, Map map) {
        boolean debug = DebugFlags.enabled;
        Object2ObjectOpenHashMap destinationMap = new Object2ObjectOpenHashMap();
        if (!debug && map == null) return destinationMap;
        map.forEach((BiConsumer<MappedResource, MappedResource>) (sourceKey, targetKey) -> {
            long l2 = 0x7db410c3ff97L ^ 0xcaa2692efeeL;
            int n = (int) (l2 >>> 32);
            int n2 = (int) (l2 << 32 >>> 48);
            int n3 = (int) (l2 << 48 >>> 48);
            Path sourcePath = Path.of(sourceKey.resolveIn(this.basePath));
            Path targetPath = Path.of(targetKey.resolveIn(this.basePath));
            boolean inDebug = DebugFlags.enabled;
            destinationMap.put((Object) sourcePath, (Object) targetPath);
            if (!inDebug && sourceKey.isInnerClass()) {
                destinationMap.put((Object) this.withBackupSuffix(n, sourcePath, (char) n2, (short) n3), (Object) this.withBackupSuffix(n, targetPath, (char) n2, (short) n3));
            }
        });
        return destinationMap;
    }

    private Path withBackupSuffix(int n, Path path, char c, short s) {
        long l = (long) n << 32 | (long) c << 48 >>> 32 | (long) s << 48 >>> 48;
        return path.resolveSibling(path.getFileName() + backupSuffix);
    }

    static {
        char[] cArray = "".toCharArray();
        int length = cArray.length;
        int i = 0;
        // XOR each character with a repeating seven-value key
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 51;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ mask);
            i++;
        } while (i < length);
        backupSuffix = new String(cArray).intern();
    }
}
