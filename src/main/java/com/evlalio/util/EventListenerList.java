/*
 * Keeps listener pairs in a copy-on-write array: add and remove are synchronized and publish a new
 * array through a volatile field, so readers need no lock.
 */
package com.evlalio.util;

/**
 * List of (key, listener) pairs. The key may be null. The array returned by getListenerList is
 * never changed afterwards, so it can be walked while listeners are added or removed.
 */
public class EventListenerList {

   private static final Object[] EMPTY = new Object[0];

   private volatile Object[] list = EMPTY;

   /**
    * Flat array of the pairs in the order added: [key0, listener0, key1, listener1, ...].
    */
   public Object[] getListenerList() {
      return list;
   }

   public synchronized void add(Object key, Object listener) {
      // A null listener is ignored; duplicate pairs are kept as separate entries.
      if (listener == null) {
         return;
      }
      final Object[] old = list;
      final Object[] copy = new Object[old.length + 2];
      System.arraycopy(old, 0, copy, 0, old.length);
      copy[old.length] = key;
      copy[old.length + 1] = listener;
      list = copy;
   }

   /**
    * Removes the last pair with this key and listener, if any.
    */
   public synchronized void remove(Object key, Object listener) {
      final Object[] old = list;
      for (int i = old.length - 2; i >= 0; i -= 2) {
         // Compares by identity from the end, so only the last matching pair goes: from [k, a, k,
         // b, k, a], removing (k, a) leaves [k, a, k, b].
         if (old[i] == key && old[i + 1] == listener) {
            final Object[] copy = new Object[old.length - 2];
            System.arraycopy(old, 0, copy, 0, i);
            System.arraycopy(old, i + 2, copy, i, old.length - i - 2);
            list = copy;
            return;
         }
      }
   }

}
