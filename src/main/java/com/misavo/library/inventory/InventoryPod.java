/*
 * Tracks how much of an ad break has been used, both by handed-out positions and by played
 * seconds, and collects the creative ids seen while filling it. The constructor clamps duration
 * and slot count. nextSlot hands out a PodHolder and advances the position until isFull reports
 * the break is spent. Callers report seconds through addPlayedDuration and ids through
 * addCandidate and addSource, which sort ids into active, pending and other sets that the getters
 * return as the live sets.
 */
package com.misavo.library.inventory;

import com.misavo.library.model.AdCandidate;
import com.misavo.library.model.AdSource;
import com.misavo.library.logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class InventoryPod {
  /**
   * Limits shared by every pod: maxPositions caps both maxSlots and position, and maxDuration caps
   * played seconds whatever the pod's own duration is; they are static and not final, so changing
   * one affects all pods.
   */
  public static int   maxPositions    = 10;
  public static float maxDuration     = 600f;     // seconds

  public static String inType         = "in";
  public static String overlayType    = "ov";

  private float       playedDuration;
  private int         position;

  private float       duration;
  private int         maxSlots;

  private String      adUnit;
  private String      scenario;

  private Set         otherIds        = new HashSet();
  private Set         activeIds       = new HashSet();
  private Set         pendingIds      = new HashSet();

  public InventoryPod(String adUnit, String scenario, float duration, int maxSlots) {
    this.adUnit = adUnit;
    this.scenario = scenario;
    // A negative duration becomes 0, which hasDuration reads as "no time limit".
    this.duration = Math.max(duration, 0);
    // Example: a requested 15 slots becomes 10; 0 or a negative value is kept, and then hasSlots
    // depends only on whether a duration is set.
    this.maxSlots = Math.min(maxSlots, maxPositions);
    this.position = 0;
    
    Logger.info("Created new"
        + (hasSlots() ? " SLOT" : "")
        + (hasDuration() ? " DURATION" : "")
        + " based inventory pod");
  }

  /**
   * Returns null once isFull is true; otherwise position goes up by one for each holder, so
   * position counts the slots handed out so far.
   */
  public PodHolder nextSlot() {
    PodHolder slot = null;
    if (!isFull()) {
      slot = new PodHolder();
      position++;
      Logger.info("Pod position set to: " + String.valueOf(position));
    }
    return slot;
  }

  public void addPlayedDuration(float duration) {
    // Negative amounts are ignored, so played time never decreases.
    playedDuration += Math.max(0, duration);
    
    Logger.info("Pod played duration set to: " + String.valueOf(playedDuration));
  }

  public void addCandidate(AdCandidate candidate) {
    // Both ids are read with length(), so preferredId, and creativeId when preferredId is empty,
    // must be non-null.
    String id = (candidate.preferredId.length() > 0)
        ? candidate.preferredId
        : candidate.creativeId;

    // A started candidate with an empty id is dropped; companionId is used only for a candidate
    // that has not started and has no id.
    if (candidate.isStarted()) {
      // Add a currently playing slot
      if (id.length() > 0) activeIds.add(id);

    } else { // Not started
      if (id.length() > 0) {
        pendingIds.add(id);

      } else if (candidate.companionId.length() > 0) {
        otherIds.add(candidate.companionId);
      }
    }
  }

  public void addSource(AdSource source) {
    String id = source.getCreativeId();
    if (id != null && id.length() > 0) {
      otherIds.add(id);
    }
  }

  public float getPlayedDuration() {
    return playedDuration;
  }

  public float getRemainingDuration() {
    // -1 means no time limit; example: duration 30 with 28.5 played gives 1.5, which is below 3,
    // so isFull becomes true.
    return hasDuration()
        ? Math.max(0, (duration - getPlayedDuration()))
        : -1;
  }

  public int getDisplayPosition() {
    return Math.max(position, 1);
  }

  /**
   * The position > 0 check matters when maxSlots is 0 and no duration is set: the pod is not full
   * at the start, but after one nextSlot position 1 >= 0, so such a pod gives exactly one slot.
   */
  public boolean isFull() {
    return (hasDuration() && getRemainingDuration() < 3)
        || (hasSlots() && (position >= maxSlots) && (position > 0))
        || (position >= maxPositions)
        || getPlayedDuration() >= maxDuration;
  }
  
  public int getMaxSlots() {
    return maxSlots;
  }

  public boolean hasDuration() {
    return duration > 0;
  }

  public boolean hasSlots() {
    // A pod with no positive duration is treated as slot-based even when maxSlots is 0.
    return (maxSlots > 0) || (!hasDuration());
  }

  public Set getAdIds() {
    return otherIds;
  }

  public Set getActiveIds() {
    return activeIds;
  }

  public Set getPendingIds() {
    return pendingIds;
  }

  public int getIdCount() {
    // Ids from started candidates in activeIds are not counted.
    return otherIds.size() + pendingIds.size();
  }
}
