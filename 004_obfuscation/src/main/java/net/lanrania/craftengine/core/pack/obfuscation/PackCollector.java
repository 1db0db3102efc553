/*
 * Accumulates JSON objects and named byte arrays in insertion order. The getters return the live
 * internal lists, so changes made through them affect later calls and later additions show up in
 * earlier results.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

public class PackCollector {
   private final List<NamedBytes> namedBytes = new ObjectArrayList<>();
   private final List<JsonObject> jsonObjects = new ObjectArrayList<>();

   public void addJson(JsonObject object) {
      this.jsonObjects.add(object);
   }

   public List<JsonObject> jsonObjects() {
      return this.jsonObjects;
   }

   public void addBytes(String name, byte[] bytes) {
      this.namedBytes.add(new NamedBytes(name, bytes));
   }

   public List<NamedBytes> namedBytes() {
      return this.namedBytes;
   }
}
