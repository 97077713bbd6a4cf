/*
 * Keeps a registry of listeners keyed by event, where a null key means the listener hears every
 * event. The add and remove methods must be given matching event lists to undo a registration.
 */
package com.evlalio.util;

/**
 * Keeps listeners of type L, each registered for some events of type E or, with no event given,
 * for all of them. Subclasses walk {@link #listeners}: a pair whose key is null is a listener of
 * every event.
 */
public class TypedEventDispatcher<L, E> {

   /**
    * One flat registry shared with subclasses; the same listener may appear under several event
    * keys and also under null.
    */
   protected final EventListenerList listeners = new EventListenerList();

   private final Class<L> listenerType;

   public TypedEventDispatcher(Class<L> listenerType) {
      this.listenerType = listenerType;
   }

   /**
    * Registers the listener for the given events, or for every event when none is given.
    */
   @SafeVarargs
   public final void addListener(L listener, E... events) {
      // The cast checks the listener against the class given at construction and fails with
      // ClassCastException on a mismatch.
      final L l = listenerType.cast(listener);
      // A null or empty varargs array both mean the catch-all registration under the null key.
      if (events == null || events.length == 0) {
         listeners.add(null, l);
      }
      else {
         for (E event : events) {
            listeners.add(event, l);
         }
      }
   }

   /**
    * Undoes {@link #addListener} made with the same events (none: the all-events registration).
    */
   @SafeVarargs
   public final void removeListener(L listener, E... events) {
      // Removing with no events drops only the null-key pair, so registrations made for specific
      // events stay until they are removed by name.
      if (events == null || events.length == 0) {
         listeners.remove(null, listener);
      }
      else {
         for (E event : events) {
            listeners.remove(event, listener);
         }
      }
   }

}
