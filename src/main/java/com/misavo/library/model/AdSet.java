/*
 * Group of ads of one kind, given as inOrOv, with an ordered item list and a lookup map; both
 * start empty and callers fill them.
 */
package com.misavo.library.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AdSet {
  public final int kind;

  public ArrayList items = new ArrayList();
  public HashMap   lookup = new HashMap();

  public AdSet(int inOrOv) {
    kind = inOrOv;
  }
}
