/*
 * Holds the response for one slot from InventoryPod.nextSlot; setPod keeps the first response and
 * ignores later ones, and getPodInfo needs setPod called first.
 */
package com.misavo.library.inventory;

import com.misavo.library.model.AdSet;
import com.misavo.library.request.AdResponse;

public class PodHolder {
  private AdResponse pod;

  public AdResponse getPod() {
    return pod;
  }

  public void setPod(AdResponse newPod) {
    if (pod == null) pod = newPod;
  }

  public AdSet getPodInfo() {
    return pod.nextAd();
  }
}
