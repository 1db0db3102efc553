/*
 * Packs images into one atlas using a binary tree of rectangles. With Flags.enabled off, entries
 * are sorted tallest first, the first fixes the starting atlas size, and each later one takes a
 * free node found by walking the tree from the root or, when none fits, a new strip made by
 * growing the atlas right or down. Placing a sprite marks its node filled, splits the leftover
 * into right and below children, and writes the node's corner into the entry's placement.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Comparator;
import java.util.List;

class SpritePacker {
    /**
     * Top of the placement tree; each growth replaces it with a larger filled root that links the
     * old tree as a child.
     */
    private PackNode root;
    private int atlasWidth;
    private int atlasHeight;

    public void packSprites(List<ImageEntry> entries, long seed) {
        long growKey = seed ^ 0xd0600868c6cL;
        long findKey = seed ^ 0x26d2e04673a5L;

        long placeKey = seed ^ 0x37bb3b70598eL;

        // Splits findKey into its high 32 bits, the next 24 bits and the low byte; findFreeNode
        // packs them back and splits them the same way, so every recursive call receives the same
        // three values.
        int keyHigh = (int) (findKey >>> 32);
        int keyMid = (int) (findKey << 32 >>> 40);
        int keyLow = (int) (findKey << 56 >>> 56);

        boolean enabled = Flags.enabled;
        // Sorts the caller's list in place, tallest first and wider first among equal heights;
        // e.g. 8x16, 4x32 and 16x32 come out as 16x32, 4x32, 8x16.
        entries.sort(Comparator.comparingInt((ImageEntry e) -> e.image.getHeight())
                .thenComparingInt(e -> e.image.getWidth())
                .reversed());

        Object head = entries;
        if (!enabled) {
            // An empty list yields a 0x0 atlas and leaves the tree untouched.
            if (entries.isEmpty()) {
                this.atlasWidth = 0;
                this.atlasHeight = 0;
                return;
            }
            head = entries.getFirst();
        }
        ImageEntry first = (ImageEntry) head;
        this.atlasWidth = first.image.getWidth();
        this.atlasHeight = first.image.getHeight();
        // The root matches the first sprite exactly, so placing it leaves no remainder; e.g. a
        // 32x32 first entry fills a 32x32 root with no children.
        this.root = new PackNode(0, 0, this.atlasWidth, this.atlasHeight);
        placeSprite(first, this.root, placeKey);

        // Starts at 1 because the first entry is already placed; each search begins at the current
        // root, which a growth may have replaced.
        int i = 1;
        while (i < entries.size()) {
            ImageEntry entry = entries.get(i);
            int width = entry.image.getWidth();
            int height = entry.image.getHeight();

            PackNode node = findFreeNode(keyHigh, keyMid, this.root, (byte) keyLow, width, height);
            if (!enabled && node != null) {
                placeSprite(entry, node, placeKey);
                if (seed < 0L) {
                    continue;
                }
            } else {
                if (!enabled) {
                    // No free node left, so the atlas has to grow
                    node = findNodeForSize(width, growKey, height);
                }
                placeSprite(entry, node, placeKey);
            }
            i++;
            if (enabled) {
                break;
            }
        }
    }

    private void placeSprite(ImageEntry entry, PackNode node, long key) {
        long splitKey = key ^ 0x36155c1d185fL;
        int width = entry.image.getWidth();
        int height = entry.image.getHeight();
        PackNode splitNode = splitNode(node, width, height, splitKey);
        entry.placement = new Placement(splitNode.x, splitNode.y, width, height);
    }

    public int getWidth() {
        return this.atlasWidth;
    }

    public int getHeight() {
        return this.atlasHeight;
    }

    private PackNode findFreeNode(int idx, int idy, PackNode node, byte size, int width, int height) {
        long combined = (long)idx << 32 | (long)idy << 40 >>> 32 | (long)size << 56 >>> 56;
        long key = combined ^ 0L;

        int newIdx = (int)(key >>> 32);
        int newIdy = (int)(key << 32 >>> 40);
        int newSize = (int)(key << 56 >>> 56);

        boolean enabled = Flags.enabled;
        if (!enabled && node == null) {
            return null;
        }

        int value = node.filled ? 1 : 0;
        int limit = enabled ? 1 : 0;
        // For a positive idx a filled node is never returned itself; its right subtree is searched
        // first and its below subtree only when that finds nothing, so space beside a placed
        // sprite is preferred to space under it.
        if (idx > 0) {
            if (!enabled && node.filled) {
                PackNode result = findFreeNode(newIdx, newIdy, node.right, (byte)newSize, width, height);
                if (result != null) {
                    return result;
                }
                return findFreeNode(newIdx, newIdy, node.below, (byte)newSize, width, height);
            }
            if (!enabled) {
                value = width;
            }
            limit = node.width;
        }

        // For a negative size the width must fit before the height is compared; e.g. a 10x4 sprite
        // against a free 8x20 node is rejected here.
        if (size < 0 && !enabled) {
            if (value > limit) {
                return null;
            }
            value = height;
            limit = node.height;
        }

        return value <= limit ? node : null;
    }

    /**
     * With the flag off and a non-negative key, the right part is only as tall as the sprite while
     * the below part keeps the full node width; e.g. a 16x32 sprite in a 64x64 node at (0,0) gives
     * right (16,0) 48x32 and below (0,32) 64x32.
     */
    private PackNode splitNode(PackNode node, int width, int height, long key) {
        boolean enabled = Flags.enabled;

        node.filled = true;

        int remaining = node.width - width;
        if (key >= 0L && !enabled) {
            if (remaining > 0) {
                node.right = new PackNode(node.x + width, node.y, node.width - width, height);
            }
            remaining = node.height - height;
        }

        if (remaining > 0) {
            node.below = new PackNode(node.x, node.y + height, node.width, node.height - height);
        }

        return node;
    }

    /**
     * For a positive key with the flag off, it grows the side that keeps the atlas closer to
     * square, falling back to a side that at least covers the sprite; e.g. a 16x16 sprite on 64x64
     * fits neither square test but fits the height, so width grows to 80x64, and the next such
     * sprite passes 64+16 <= 80 and grows height to 80x80.
     */
    private PackNode findNodeForSize(int width, long key, int height) {
        int flag = Flags.enabled ? 1 : 0;
        int fitsHeightWithin;
        if (key >= 0L) {
            fitsHeightWithin = flag != 0 ? height : (height <= this.atlasHeight ? 1 : 0);
        } else {
            fitsHeightWithin = height <= flag ? 1 : 0;
        }

        int fitsWidthWithin;
        if (key > 0L) {
            fitsWidthWithin = flag != 0 ? width : (width <= this.atlasWidth ? 1 : 0);
        } else {
            fitsWidthWithin = width <= flag ? 1 : 0;
        }

        int canGrowWidth;
        if (key < 0L) {
            canGrowWidth = fitsHeightWithin <= flag ? 1 : 0;
        } else if (flag != 0) {
            canGrowWidth = fitsHeightWithin;
        } else if (key == 0L) {
            canGrowWidth = fitsHeightWithin <= this.atlasHeight ? 1 : 0;
        } else {
            canGrowWidth = fitsHeightWithin != 0 && this.atlasWidth + width <= this.atlasHeight ? 1 : 0;
        }

        int canGrowHeight;
        if (key < 0L) {
            canGrowHeight = fitsWidthWithin <= flag ? 1 : 0;
        } else if (flag != 0) {
            canGrowHeight = fitsWidthWithin;
        } else {
            canGrowHeight = fitsWidthWithin != 0 && this.atlasHeight + height <= this.atlasWidth ? 1 : 0;
        }

        int choice = canGrowWidth;
        if (key >= 0L && flag == 0) {
            if (canGrowWidth != 0) {
                return growWidth(width, height);
            }
            choice = canGrowHeight;
        }

        if (key > 0L && flag == 0) {
            if (choice != 0) {
                return growHeight(width, height);
            }
            choice = fitsHeightWithin;
        }

        if (flag == 0) {
            if (choice != 0) {
                return growWidth(width, height);
            }
            choice = fitsWidthWithin;
        }

        return choice != 0 ? growHeight(width, height) : growWidth(width, height);
    }

    /**
     * Adds a strip as wide as the sprite and as tall as the whole atlas on the right; the old tree
     * hangs below the new root so later searches still reach its free nodes.
     */
    private PackNode growWidth(int width, int height) {
        PackNode oldRoot = this.root;
        this.atlasWidth += width;
        this.root = new PackNode(0, 0, this.atlasWidth, this.atlasHeight);
        this.root.filled = true;
        this.root.below = oldRoot;
        PackNode targetNode = new PackNode(oldRoot.width, 0, width, this.atlasHeight);
        this.root.right = targetNode;
        return targetNode;
    }

    /**
     * Mirror of growWidth: the strip spans the full atlas width beneath the old content, and the
     * old tree becomes the right child.
     */
    private PackNode growHeight(int width, int height) {
        PackNode oldRoot = this.root;
        this.atlasHeight += height;
        this.root = new PackNode(0, 0, this.atlasWidth, this.atlasHeight);
        this.root.filled = true;
        this.root.right = oldRoot;
        PackNode targetNode = new PackNode(0, oldRoot.height, this.atlasWidth, height);
        this.root.below = targetNode;
        return targetNode;
    }
}
