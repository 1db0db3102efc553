/*
 * Collects settings through chained setters, each of which stores one value and returns this
 * builder, and build() passes all of the current values to the settings constructor in a single
 * call. The fields start as false, zero, null or empty sets. The exceptions are the int seed and
 * the name spec, which come from static defaults set up once in the class's static block before
 * any instance exists. build() reads the fields fresh each time, so one builder can be changed and
 * built again.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Collections;
import java.util.Set;

import net.lanrania.craftengine.core.plugin.context.number.NumberProvider;

public class ConfigBuilder {
    private boolean enableRandom = false;
    private boolean keepOrder = false;
    private boolean skipEmpty = false;
    private boolean allowDuplicates = false;
    private boolean lockedOnly = false;
    private boolean invertMatch = false;
    private boolean requireAll = false;
    private boolean matchPrefix = false;
    private boolean failFast = false;
    private int minCount = 0;
    private NumberProvider countProvider = null;
    private NumberProvider weightProvider = null;
    private NumberProvider rangeProvider = null;
    private NumberProvider chanceProvider = null;
    /**
     * The cast keeps only the low 32 bits of the static long default.
     */
    private int seed = (int) ConfigBuilder.defaultSeed;
    private String nameSpec = ConfigBuilder.defaultName;
    private boolean applyMode = false;
    private boolean noCache = false;
    private boolean useFallback = false;
    private boolean preserveNbt = false;
    private boolean strictType = false;
    private boolean clearAfter = false;
    private boolean hideTooltip = false;
    private boolean singleUse = false;
    private boolean dropOnDeath = false;
    /**
     * Each of these defaults is the shared immutable empty set; a setter replaces it with whatever
     * reference it is given, null included, and nothing is copied.
     */
    private Set includeSet = Collections.emptySet();
    private Set excludeSet = Collections.emptySet();
    private Set tagSet = Collections.emptySet();
    private Set blockSet = Collections.emptySet();
    private Set itemSet = Collections.emptySet();
    /**
     * Has no initializer, so it is 0 until setSeedLong() is called.
     */
    private long seedLong;

    /**
     * The argument is ignored; every field keeps its initializer value.
     */
    public ConfigBuilder(long master) {
    }

    public ConfigBuilder setEnableRandom(boolean value) {
        this.enableRandom = value;
        return this;
    }

    public ConfigBuilder setKeepOrder(boolean value) {
        this.keepOrder = value;
        return this;
    }

    public ConfigBuilder setSkipEmpty(boolean value) {
        this.skipEmpty = value;
        return this;
    }

    public ConfigBuilder setAllowDuplicates(boolean value) {
        this.allowDuplicates = value;
        return this;
    }

    public ConfigBuilder setLockedOnly(boolean value) {
        this.lockedOnly = value;
        return this;
    }

    public ConfigBuilder setInvertMatch(boolean value) {
        this.invertMatch = value;
        return this;
    }

    public ConfigBuilder setRequireAll(boolean value) {
        this.requireAll = value;
        return this;
    }

    public ConfigBuilder setMatchPrefix(boolean value) {
        this.matchPrefix = value;
        return this;
    }

    public ConfigBuilder setFailFast(boolean value) {
        this.failFast = value;
        return this;
    }

    public ConfigBuilder setMinCount(int value) {
        // Negative counts are clamped to zero: setMinCount(-5) stores 0, while setMinCount(3)
        // stores 3.
        this.minCount = Math.max(0, value);
        return this;
    }

    public ConfigBuilder setCountProvider(NumberProvider value) {
        this.countProvider = value;
        return this;
    }

    public ConfigBuilder setWeightProvider(NumberProvider value) {
        this.weightProvider = value;
        return this;
    }

    public ConfigBuilder setRangeProvider(NumberProvider value) {
        this.rangeProvider = value;
        return this;
    }

    public ConfigBuilder setChanceProvider(NumberProvider value) {
        this.chanceProvider = value;
        return this;
    }

    public ConfigBuilder setSeed(int value) {
        this.seed = value;
        return this;
    }

    /**
     * The value is stored without a check, so null replaces the default name.
     */
    public ConfigBuilder setNameSpec(String value) {
        this.nameSpec = value;
        return this;
    }

    public ConfigBuilder setApplyMode(boolean value) {
        this.applyMode = value;
        return this;
    }

    public ConfigBuilder setNoCache(boolean value) {
        this.noCache = value;
        return this;
    }

    public ConfigBuilder setUseFallback(boolean value) {
        this.useFallback = value;
        return this;
    }

    public ConfigBuilder setPreserveNbt(boolean value) {
        this.preserveNbt = value;
        return this;
    }

    public ConfigBuilder setStrictType(boolean value) {
        this.strictType = value;
        return this;
    }

    public ConfigBuilder setClearAfter(boolean value) {
        this.clearAfter = value;
        return this;
    }

    public ConfigBuilder setHideTooltip(boolean value) {
        this.hideTooltip = value;
        return this;
    }

    public ConfigBuilder setSingleUse(boolean value) {
        this.singleUse = value;
        return this;
    }

    public ConfigBuilder setDropOnDeath(boolean value) {
        this.dropOnDeath = value;
        return this;
    }

    public ConfigBuilder setIncludeSet(Set value) {
        this.includeSet = value;
        return this;
    }

    public ConfigBuilder setExcludeSet(Set value) {
        this.excludeSet = value;
        return this;
    }

    public ConfigBuilder setTagSet(Set value) {
        this.tagSet = value;
        return this;
    }

    public ConfigBuilder setBlockSet(Set value) {
        this.blockSet = value;
        return this;
    }

    public ConfigBuilder setItemSet(Set value) {
        this.itemSet = value;
        return this;
    }

    public ConfigBuilder setSeedLong(long value) {
        this.seedLong = value;
        return this;
    }

    public ObfuscationSettings build() {
        // The arguments are positional and many neighbours share a type, so this order must match
        // the constructor's parameters exactly; swapping two booleans here would still build
        // without error.
        return new ObfuscationSettings(enableRandom, keepOrder, skipEmpty, allowDuplicates, lockedOnly, invertMatch, requireAll, matchPrefix, failFast, minCount, countProvider, weightProvider, rangeProvider, chanceProvider, seed, nameSpec, applyMode, noCache, useFallback, preserveNbt, strictType, clearAfter, hideTooltip, singleUse, dropOnDeath, includeSet, excludeSet, tagSet, blockSet, itemSet, seedLong);
    }
    
    private static final String defaultName;
    private static final long defaultSeed;
    
    static {
        char[] defChars = "".toCharArray();
        int length = defChars.length;
        int defI = 0;
        // decodes the default name with a repeating seven-value XOR mask
        do {
            int mask;
            // The index modulo 7 picks the mask, so character 7 reuses the mask of character 0.
            switch (defI % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 69;
                    break;
                default:
                    mask = 12;
                    break;
            }
            // Applying the same XOR again would restore the original character.
            defChars[defI] = (char) (defChars[defI] ^ mask);
            defI++;
        } while (defI < length);
        // Interning makes equal strings share one instance across builders.
        defaultName = new String(defChars).intern();
        defaultSeed = 0x57bf720969931046L ^ 0x494969931146L;
    }
}
