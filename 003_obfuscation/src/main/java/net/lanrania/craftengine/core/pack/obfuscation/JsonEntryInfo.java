/*
 * Carries a JSON object together with an index and an offset; the object reference is fixed once
 * built, while the index and offset can be reassigned through the setters.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

public class JsonEntryInfo {
   final JsonObject json;
   private int index;
   private int offset;

   public JsonEntryInfo(int index, int offset, JsonObject json) {
      this.index = index;
      this.offset = offset;
      this.json = json;
   }

   public int getIndex() {
      return this.index;
   }

   public int getOffset() {
      return this.offset;
   }

   public JsonObject getJson() {
      return this.json;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }
}
