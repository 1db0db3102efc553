/*
 * Memoizes the values that request factories produce, keyed by the position returned by
 * nextIndex() and the request's hash code. resolve() gets a bucket for the current position from
 * slotAt(), looks the request up there, and on a hit restores the position stored with the value.
 * On a miss it runs the factory and stores the value together with the position the factory left
 * behind. A second, stack-like pool of CacheSlot entries is handed out by entryAt() and released
 * by popSlot(), so each claim must be matched by one pop in reverse order.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import org.jetbrains.annotations.Nullable;

abstract class AbstractValueCache implements ParseContext {
    /**
     * Indexed by position, grown on demand by slotAt(); each bucket is created on first use and
     * kept for later lookups at the same position.
     */
    private CacheBucket[] slots;
    private final EventSink loader;
    private final ScopedObjectMap keyHasher;
    private CacheSlot[] entries;
    /**
     * Number of entries currently claimed; entryAt() raises it by one and popSlot() lowers it, and
     * entries at or above it stay in the array for reuse.
     */
    private int nextSlot;
    /**
     * Built once in the constructor around this cache and returned unchanged by getHandle().
     */
    private final CacheHandle handle;

    protected AbstractValueCache(long caches, EventSink loader, short salt) {
        // The shift pair keeps only the low 16 bits of the salt, unsigned, so a negative salt
        // cannot set the upper bits: salt -1 gives 0xFFFF, not all ones.
        long hash = caches << 16 | (long)salt << 48 >>> 48;
        long hashSeed = hash ^ 0x3af93f585485L;
        this.slots = new CacheBucket[decodeInt(28180, 0x59dbdb11b66cc87aL ^ hash)];
        this.keyHasher = new ScopedObjectMap(hashSeed);
        this.entries = new CacheSlot[decodeInt(9609, 0x12cc4710e5e183e6L ^ hash)];
        this.handle = new CacheHandle(this);
        this.loader = loader;
    }

    @Override
    public ScopedObjectMap getKeyHasher() {
        return this.keyHasher;
    }

    @Override
    public EventSink getLoader() {
        return this.loader;
    }

    public static final Object NULL_MARKER;

    @Override
    @Nullable
    public Object resolve(CacheRequest request, long key) {
        long slotKey = key ^ 0x5bd4e904bce7L;
        long hashKey = key ^ 0x63bb6b112c9bL;
        long probeKey = key ^ 0x57c786c7200aL;
        // The probe key is split into its high 32 bits and its low 32 bits, which are passed
        // separately to probe().
        long probeSeed = probeKey >>> 32;
        int probeSalt = (int)(probeKey << 32 >>> 32);
        // The position is read before the lookup, so the bucket matches where the request starts.
        CacheBucket slot = this.slotAt(slotKey, this.nextIndex());
        boolean enabled = ObfuscationFlags.enabled;
        // A result of -1 sends control to the probe step, which picks the index the new value will
        // be written to.
        int cacheIndex = slot.hashIndex(hashKey, request.getHashCode());
        Object value;
        create: {
            compute: {
                int index;
                indexed: {
                    MatchException failure;
                    probe: {
                        try {
                            index = cacheIndex;
                            if (enabled) {
                                break indexed;
                            }
                            if (index == -1) {
                                break probe;
                            }
                        } catch (MatchException e) {
                            throw e;
                        }
                        value = slot.read(cacheIndex);
                        MatchException caught;
                        MatchException rethrown;
                        failed: {
                            Object found;
                            boolean skip;
                            checkEmpty: {
                                hit: {
                                    try {
                                        found = value;
                                        skip = enabled;
                                        if (key <= 0L) {
                                            break checkEmpty;
                                        }
                                        if (skip) {
                                            break hit;
                                        }
                                        // A non-null read is a hit; a null read means the index
                                        // exists but nothing has been stored there yet, so the
                                        // factory runs and writes to that same index.
                                        if (found != null) {
                                            found = value;
                                            break hit;
                                        }
                                    } catch (MatchException e) {
                                        throw e;
                                    }
                                    // cached slot is empty: compute a fresh value
                                    try {
                                        if (key >= 0L) {
                                            if (enabled) {
                                                break probe;
                                            }
                                            break compute;
                                        }
                                        break create;
                                    } catch (MatchException e) {
                                        failure = e;
                                        throw failure;
                                    }
                                }
                                try {
                                    skip = enabled;
                                } catch (MatchException e) {
                                    caught = e;
                                    break failed;
                                }
                            }
                            unwrap: {
                                try {
                                    if (skip) {
                                        return found;
                                    }
                                    // ParseResult.EMPTY marks a stored null result, so a hit on it
                                    // returns null without running the factory again.
                                    if (found != ParseResult.EMPTY) {
                                        break unwrap;
                                    }
                                } catch (MatchException e) {
                                    caught = e;
                                    break failed;
                                }
                                try {
                                    return null;
                                } catch (MatchException e) {
                                    rethrown = e;
                                    throw rethrown;
                                }
                            }
                            // A hit moves the position to the one recorded after the original
                            // computation, so the caller continues as if the factory had just run.
                            this.recordIndex(((ParseResult)value).index);
                            found = ((ParseResult)value).value;
                            return found;
                        }
                        try {
                            throw caught;
                        } catch (MatchException e) {
                            rethrown = e;
                        }
                        throw rethrown;
                    }
                    try {
                        index = slot.probe(probeSeed, request.getHashCode(), probeSalt);
                        break indexed;
                    } catch (MatchException e) {
                        failure = e;
                    }
                    throw failure;
                }
                cacheIndex = index;
            }
            // The factory gets this cache as its context, so it can make nested resolve() calls
            // that fill other buckets before this value is stored.
            value = request.getFactory().create(this);
        }

        ParseResult result;
        // A null value is stored as ParseResult.empty() with no position; with a negative key
        // nothing is written at all.
        if (value == null) {
            result = ParseResult.empty();
            if (key < 0L) {
                return value;
            }

            if (!enabled) {
                slot.write(cacheIndex, result);
                return value;
            }
        }

        // nextIndex() is read again after the factory ran, so the stored position is where the
        // computation ended, not where it began.
        int slotIndex = this.nextIndex();
        result = new ParseResult(value, slotIndex);
        slot.write(cacheIndex, result);
        return value;
    }

    private CacheBucket slotAt(long key, int index) {
        long growKey = key ^ 0x2f36eb43b624L;
        int growHigh = (int)(growKey >>> 32);
        long growLow = growKey << 32 >>> 32;
        long raw = key ^ 0x41667fd701ffL;
        boolean enabled = ObfuscationFlags.enabled;
        int currentLength = this.slots.length;
        // grow the bucket array when the index lies outside it
        grown: {
            int growth;
            int minCapacity;
            sized: {
                MatchException failure;
                try {
                    growth = index;
                    minCapacity = currentLength;
                    if (enabled) {
                        break sized;
                    }
                    // An index below the current length fits, and the array is left as is.
                    if (growth < minCapacity) {
                        break grown;
                    }
                } catch (MatchException e) {
                    try {
                        throw e;
                    } catch (MatchException e2) {
                        failure = e2;
                        throw failure;
                    }
                }
                try {
                    growth = currentLength;
                    minCapacity = index + 1;
                    break sized;
                } catch (MatchException e) {
                    failure = e;
                }
                throw failure;
            }
            // The new length is the old one plus half, capped by the limit, but never less than
            // index + 1: length 8 and index 9 give 12 unless the limit is lower, and at least 10
            // in any case.
            CacheBucket[] newArray = new CacheBucket[CapacityMath.computeCapacity(growth, minCapacity, growHigh, growLow)];
            System.arraycopy(this.slots, 0, newArray, 0, currentLength);
            this.slots = newArray;
        }

        CacheBucket bucket = this.slots[index];
        CacheBucket found;
        present: {
            try {
                found = bucket;
                if (enabled) {
                    return found;
                }
                if (found != null) {
                    break present;
                }
            } catch (MatchException e) {
                throw e;
            }
            // A missing bucket is created from the derived key and stored, so later calls at this
            // index reuse it.
            bucket = new CacheBucket(raw);
            this.slots[index] = bucket;
        }
        found = bucket;
        return found;
    }

    @Override
    public MatchContext entryAt(long key) {
        long growKey = key ^ 0x6cdf29c2217cL;
        int growHigh = (int)(growKey >>> 32);
        long growLow = growKey << 32 >>> 32;
        boolean enabled = ObfuscationFlags.enabled;
        int currentLength = this.entries.length;
        int slotIndex;
        claimed: {
            fits: {
                try {
                    slotIndex = this.nextSlot;
                    if (enabled) {
                        break claimed;
                    }
                    // A free claim index is one below the array length; otherwise the array grows
                    // to hold at least nextSlot + 1 entries.
                    if (slotIndex < currentLength) {
                        break fits;
                    }
                } catch (MatchException e) {
                    throw e;
                }
                CacheSlot[] newArray = new CacheSlot[CapacityMath.computeCapacity(currentLength, this.nextSlot + 1, growHigh, growLow)];
                System.arraycopy(this.entries, 0, newArray, 0, currentLength);
                this.entries = newArray;
            }
            // The slot to hand out is the old nextSlot, and the counter moves past it.
            this.nextSlot = (slotIndex = this.nextSlot) + 1;
        }

        CacheSlot entry = this.entries[slotIndex];
        CacheSlot result;
        stored: {
            CacheSlot current;
            reuse: {
                MatchException failure;
                fresh: {
                    try {
                        current = entry;
                        if (enabled) {
                            break reuse;
                        }
                        if (current != null) {
                            break fresh;
                        }
                    } catch (MatchException e) {
                        throw e;
                    }
                    // A fresh entry is returned as built, without reset(); with a non-positive key
                    // it is not stored, so the next claim of this index creates another one.
                    result = new CacheSlot();
                    if (key <= 0L) {
                        return result;
                    }
                    entry = result;
                    try {
                        this.entries[slotIndex] = entry;
                        if (!enabled) {
                            break stored;
                        }
                    } catch (MatchException e) {
                        failure = e;
                        throw failure;
                    }
                }
                try {
                    current = entry;
                    break reuse;
                } catch (MatchException e) {
                    failure = e;
                }
                throw failure;
            }
            // a reused entry is cleared before handing it out
            current.reset();
        }
        result = entry;
        return result;
    }

    @Override
    public void popSlot() {
        // Releases the most recent entryAt() claim; the entry stays in the array and is reset when
        // claimed again, and nothing stops the counter from going below zero.
        --this.nextSlot;
    }

    @Override
    public ParseContext getHandle() {
        return this.handle;
    }

    private static final long[] decodedKeys;
    private static final Integer[] decodeCache;

    static {
        try {
            long mask = 56407939872445L;
            long[] keys = new long[2];
            int keyIndex = 0;
            String encoded = "";
            int length = "".length();
            int offset = 0;
            // each block of eight bytes becomes one masked long
            while (true) {
                int start = offset;
                offset += 8;
                byte[] bytes = encoded.substring(start, offset).getBytes("");
                // Byte 0 becomes the most significant byte, and each & 255L stops a negative byte
                // from filling the upper bits with ones.
                keys[keyIndex++] = ((bytes[0] & 255L) << 56 | (bytes[1] & 255L) << 48 | (bytes[2] & 255L) << 40 | (bytes[3] & 255L) << 32 | (bytes[4] & 255L) << 24 | (bytes[5] & 255L) << 16 | (bytes[6] & 255L) << 8 | bytes[7] & 255L) ^ mask;
                if (offset >= length) {
                    decodedKeys = keys;
                    decodeCache = new Integer[2];
                    // The marker is assigned here, inside the block, because it is a static final
                    // field with no initializer.
                    NULL_MARKER = new SentinelMarker();
                    break;
                }
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the static block unchanged instead of being
            // wrapped.
            throw rethrow(t);
        }
    }

    private static int decodeInt(int encoded, long seed) {
        // The low 15 bits of the seed, together with the encoded value and a constant, select the
        // table index.
        int index = encoded ^ (int)(seed & 0x7fffL) ^ 0x594b;
        if (decodeCache[index] == null) {
            // The result is cached per index only, so a later call that reaches the same index
            // returns the first value, whatever its seed.
            decodeCache[index] = (int)(decodedKeys[index] ^ seed);
        }

        return decodeCache[index];
    }

    /**
     * The cast to T is unchecked under erasure, so any Throwable is thrown as is without being
     * declared; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
