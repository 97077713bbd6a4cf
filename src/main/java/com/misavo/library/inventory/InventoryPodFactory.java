/*
 * Builds an InventoryPod from publisher config, taking the ad unit and scenario from its params
 * map and the duration and slot count from its fields.
 */
package com.misavo.library.inventory;

import com.misavo.library.config.PublisherConfig;

public class InventoryPodFactory {

  public static InventoryPod create(PublisherConfig config) {
    return new InventoryPod(
        config.params.get("LR_ADUNIT"),
        config.params.get("LR_SCENARIO"),
        config.podDuration,
        config.podSlots
    );
  }

}
