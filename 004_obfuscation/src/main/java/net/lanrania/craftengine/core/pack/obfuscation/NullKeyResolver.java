package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.util.Key;
import net.lanrania.craftengine.core.util.Pair;

import org.jetbrains.annotations.Nullable;

class NullKeyResolver implements ObfuscationMapper {
    @Override
    @Nullable
    public Key mapPackageKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Key mapResourceKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Key mapAssetKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Key mapClassKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Key mapFieldKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Key mapMethodKey(Key key) {
        return null;
    }

    @Override
    @Nullable
    public Pair mapEntry(Pair pair) {
        return null;
    }
}
