package net.lanrania.craftengine.core.pack.obfuscation;

class PackFileData {
   byte[] data;
   boolean dirty;

   PackFileData() {
      super();
   }
}
