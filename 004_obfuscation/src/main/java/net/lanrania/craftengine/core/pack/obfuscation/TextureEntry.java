/*
 * Mutable holder of an image and its path; the constructor leaves metadata null.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import java.awt.image.BufferedImage;

public class TextureEntry {
   BufferedImage image;
   String path;
   IntBounds metadata;

   TextureEntry(BufferedImage image, String path) {
      super();
      this.image = image;
      this.path = path;
   }
}
