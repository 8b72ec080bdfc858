/*
 * Builds a HashMap from Android Pair varargs, with one method per key and value type combination;
 * each copies first to the key and second to the value.
 */
package com.lib.util;

import android.util.Pair;

import java.util.HashMap;

public class ArrayUtil {

  public static HashMap<String, String> mapOf(Pair<String, String>... pairs) {
    HashMap<String, String> map = new HashMap<>();

    // Pairs are stored in argument order, so a later pair with a repeated key replaces the earlier
    // value; calling with no arguments gives an empty map.
    for (Pair<String, String> p : pairs) {
      map.put(p.first, p.second);
    }

    return map;
  }

  public static HashMap<String, Integer> mapOfIntValue(Pair<String, Integer>... pairs) {
    HashMap<String, Integer> map = new HashMap<>();

    for (Pair<String, Integer> p : pairs) {
      map.put(p.first, p.second);
    }

    return map;
  }

  public static HashMap<Long, String> mapOfLong(Pair<Long, String>... pairs) {
    HashMap<Long, String> map = new HashMap<>();

    for (Pair<Long, String> p : pairs) {
      map.put(p.first, p.second);
    }

    return map;
  }

  public static HashMap<Integer, String> mapOfInt(Pair<Integer, String>... pairs) {
    HashMap<Integer, String> map = new HashMap<>();

    for (Pair<Integer, String> p : pairs) {
      map.put(p.first, p.second);
    }

    return map;
  }

}
