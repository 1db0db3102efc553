package net.lanrania.craftengine.core.item;

/**
 * An item as core code sees it, over the platform's stack.
 */
public class Item<I> {
    private final I minecraftItem;

    public Item(I minecraftItem) {
        this.minecraftItem = minecraftItem;
    }

    public I minecraftItem() {
        return minecraftItem;
    }
}
