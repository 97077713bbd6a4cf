/*
 * Named node with an index and an untyped children list; getLabel adds the index only when it is
 * positive, so "Ad" with index 2 gives "Ad2" and with index 0 gives "Ad".
 */
package com.misavo.library.model;

import java.util.ArrayList;

public class AdRef {
  public String      name;
  public int         index;

  public ArrayList<Object> children = new ArrayList<Object>();

  public AdRef(String name) {
    this.name = name;
  }

  public String getLabel() {
    return name + ((index > 0) ? index : "");
  }
}
