/*
 * Static helpers that accept null wherever a string, collection or value is expected, so callers
 * can skip their own null checks.
 */
package com.evlalio.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe helpers for strings, collections and values.
 */
public class Utils {

   /**
    * Protected rather than private, so subclasses can extend the helper set.
    */
   protected Utils() {
   }

   public static boolean isEmpty(CharSequence text) {
      // An empty string and null both count as empty, so isEmpty("") and isEmpty(null) are both
      // true.
      return text == null || text.length() == 0;
   }

   public static boolean isEmpty(Collection<?> items) {
      return items == null || items.isEmpty();
   }

   public static String blankIfNull(String text) {
      return text == null ? "" : text;
   }

   public static String defaultIfEmpty(String text, String defaultText) {
      return isEmpty(text) ? defaultText : text;
   }

   public static <T> T defaultIfNull(T value, T defaultValue) {
      return value == null ? defaultValue : value;
   }

   public static boolean equals(Object a, Object b) {
      // Two nulls are equal; a null against a non-null value is unequal, without calling equals on
      // null.
      return a == null ? b == null : a.equals(b);
   }

   /**
    * The first item of the list, or the default when the list is null or empty.
    */
   public static <T> T first(List<? extends T> items, T defaultValue) {
      // Both null and an empty list fall back to the default, so get(0) is only reached when an
      // item exists.
      return isEmpty(items) ? defaultValue : items.get(0);
   }

   public static String toString(long value) {
      return Long.toString(value);
   }

   /**
    * Encodes the text for a URL query or a form body, as UTF-8.
    */
   public static String urlEncode(String text) {
      // URLEncoder applies form encoding, so a space becomes '+', not "%20".
      return URLEncoder.encode(text, StandardCharsets.UTF_8);
   }

}
