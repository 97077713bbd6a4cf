/*
 * Sends VpaidEvents to listeners registered by event type string. Each type maps to a
 * CopyOnWriteArrayList. Changes to the map are synchronized on it, but dispatch iterates the list
 * outside the lock. Because the list is copy-on-write, a listener added or removed during a
 * dispatch does not change the current pass and causes no ConcurrentModificationException. Before
 * delivery, every event gets the owner as its data.
 */
package com.misavo.library.vpaid;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher implements EventSource {

  private HashMap listeners = new HashMap();
  private EventSource     owner;

  public EventDispatcher() {
    this(null);
  }

  public EventDispatcher(EventSource source) {
    // With no source given, the dispatcher names itself as the owner.
    owner = (source != null) ? source : this;
  }

  public void dispatch(VpaidEvent e) {
    String type = e.getType();

    // This overwrites any data already on the event, so listeners always see the owner.
    e.setData(owner);
    CopyOnWriteArrayList kids;
    synchronized (listeners) {
        kids = (CopyOnWriteArrayList) listeners.get(type);
    }

    if (kids != null) {
        for (VpaidEventListener client : (CopyOnWriteArrayList<VpaidEventListener>) kids)
          client.onEvent(e);
    }
  }

  public void addListener(String type, VpaidEventListener client) {
      synchronized (listeners) {
          CopyOnWriteArrayList kids = (CopyOnWriteArrayList) listeners.get(type);
          if (kids == null) {
              kids = new CopyOnWriteArrayList();
              listeners.put(type, kids);
          }
          // There is no duplicate check, so a listener added twice is called twice per event.
          kids.add(client);
      }
  }

  public void removeListener(String type, VpaidEventListener client) {
      synchronized (listeners) {
          CopyOnWriteArrayList kids = (CopyOnWriteArrayList) listeners.get(type);
          if (kids != null) {
            kids.remove(client);
            // Empty lists are dropped, so the map holds only types that still have listeners;
            // remove takes out one occurrence at a time.
            if (kids.size() == 0) listeners.remove(type);
          }
      }
  }
}
