/*
 * A JSONObject whose toString output lists keys in ascending String order, so equal content prints
 * identically whatever the insertion order. toString drives writeTo through a JSONStringer, and
 * writeTo reads the parent's stored entries by reflection and emits them sorted.
 */
package com.cisco.bce.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class SortedJSONObject extends JSONObject {
   public SortedJSONObject() {
   }

   public SortedJSONObject(Map map) {
      super(map);
   }

   public SortedJSONObject(String json) throws JSONException {
      super(json);
   }

   public SortedJSONObject(JSONTokener tokener) throws JSONException {
      super(tokener);
   }

   void writeTo(JSONStringer stringer) throws JSONException {
      stringer.object();

      TreeMap sortedPairs;
      try {
         // JSONObject keeps its entries in a private map; copy them sorted by key
         Field pairsField = JSONObject.class.getDeclaredField("nameValuePairs");
         pairsField.setAccessible(true);
         // The TreeMap orders keys with String.compareTo, which is case-sensitive: "B" comes
         // before "a".
         sortedPairs = new TreeMap((HashMap)pairsField.get(this));
      } catch (Exception e) {
         sortedPairs = null;
      }

      Iterator iterator = sortedPairs.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // Each value goes to the stringer unchanged, so only this object's own keys are sorted
         // here.
         stringer.key((String)entry.getKey()).value(entry.getValue());
      }

      stringer.endObject();
   }

   @Override
   public String toString() {
      try {
         JSONStringer stringer = new JSONStringer();
         writeTo(stringer);
         return stringer.toString();
      } catch (JSONException e) {
         // A JSONException during writing makes toString return null instead of text.
         return null;
      }
   }
}
