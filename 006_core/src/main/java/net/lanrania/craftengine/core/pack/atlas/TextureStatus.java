package net.lanrania.craftengine.core.pack.atlas;

/**
 * Where a texture is: in the item atlas, in the block atlas, or due to be in the block atlas.
 */
public class TextureStatus {
    private boolean inItemAtlas;
    private boolean inBlockAtlas;
    private boolean shouldBeInBlockAtlas;

    public boolean inItemAtlas() {
        return inItemAtlas;
    }

    public void setInItemAtlas(boolean inItemAtlas) {
        this.inItemAtlas = inItemAtlas;
    }

    public boolean inBlockAtlas() {
        return inBlockAtlas;
    }

    public void setInBlockAtlas(boolean inBlockAtlas) {
        this.inBlockAtlas = inBlockAtlas;
    }

    public boolean shouldBeInBlockAtlas() {
        return shouldBeInBlockAtlas;
    }

    public void setShouldBeInBlockAtlas(boolean shouldBeInBlockAtlas) {
        this.shouldBeInBlockAtlas = shouldBeInBlockAtlas;
    }
}
