/*
 * Describes one ad that is being considered or played: its ids, media, parsed XML and timing.
 * start records the first start time and stop records one end time. getDuration picks the
 * best-known length from a reported duration, the XML duration or the measured clock time.
 * InventoryPod reads preferredId, creativeId, companionId and isStarted to file the ad's id.
 */
package com.misavo.library.model;

import com.misavo.library.logging.Logger;
import com.misavo.library.request.VastParser;

import java.util.HashMap;
import java.util.Locale;

public class AdCandidate {
  public final int              type;

  public String                 title;

  public String                 mediaUrl;
  public String                 sourceTag;

  public String                 skipState;
  public String                 extraInfo;
  
  public String                 originId;
  public String                 creativeId;
  public String                 companionId;
  public String                 preferredId;
  public String                 networkId;
  public String                 networkRef;

  
  public String                 adapterName;
  public long                   createdAt;

  public XmlNode                xmlNode;
  public HashMap                attributes;
  public HashMap                params       = new HashMap();

  private boolean               started      = false;
  
  private float foundDuration;
  private long startTime;
  private long endTime;

  public AdCandidate(int type) {
    this.type = type;
    startTime = 0;
    endTime = 0;
    foundDuration = 0;
  }

  /**
   * If stop was never called, endTime is 0 and the difference is negative, so it is clamped to 0;
   * example: start at 1000 ms and stop at 16500 ms gives 15.5 seconds.
   */
  private float elapsedSeconds() {
    return Math.max((endTime - startTime) / 1000f, 0);
  }

  public void start() {
      // Calling start again keeps the first start time, so measured time covers the whole play.
      if (startTime == 0) startTime = System.currentTimeMillis();
      started = true;
  }

  public void updateFoundDuration(float duration) {
    // Only a larger value replaces the stored one, so the longest reported duration wins.
    if (duration > foundDuration) {
      foundDuration = duration;
    }
  }
  
  public boolean isStarted() {
    return started;
  }

  public void stop() {
    // stop before start does nothing, and a repeated stop keeps the first end time.
    if (isStarted() && endTime == 0) {
      endTime = System.currentTimeMillis();
    }
  }

  /**
   * Returns 0 until start is called; after that a reported duration comes first, then the XML
   * duration, then the measured time.
   */
  public float getDuration() {
    float duration = 0;
    if (isStarted()) {
      if (foundDuration > 0) {
        duration = foundDuration;
        Logger.debug("AdCandidate duration - found: " + String.valueOf(duration));
      } else if (xmlNode != null) {
        duration = xmlNode.duration;
        Logger.debug("AdCandidate duration - from XML: " + String.valueOf(duration));
      } else {
        duration = elapsedSeconds();
        Logger.info("AdCandidate duration - realtime clock: " + String.valueOf(duration));
      }
    }
    return Math.max(0, duration);
  }
  
  @Override
  public String toString() {
    // Any type other than VastParser.TYPE_IN is labelled "ov".
    return String.format(Locale.US, "[AdCandidate type=%s adapter=%s cid=%s oid=%s nid=%s coid=%s ss=%s nr=%s title=%s]",
        type == VastParser.TYPE_IN ? "in" : "ov",
        adapterName, creativeId, originId, networkId, companionId, skipState, networkRef, title
    );
  }
}
