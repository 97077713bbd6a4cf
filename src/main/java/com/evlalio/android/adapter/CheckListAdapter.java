/*
 * Checkable list adapter that keeps its own copy of the items and the checked items in a HashSet
 * of values. Checks are matched by equals and hashCode, so equal items share one check and a check
 * follows its value when positions change. setData clears the checks unless asked to keep them;
 * every change redraws.
 */
package com.evlalio.android.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter whose items can each be checked; the checked items are kept by value, so they stay
 * checked when the list changes. Subclasses supply getView. Every change redraws the list.
 */
public abstract class CheckListAdapter<T> extends AbstractListAdapter<T> {

   /**
    * A value checked here stays checked even if it is not currently in the list, and shows again
    * if it is added back.
    */
   private final Set<T> selections = new HashSet<>();

   protected CheckListAdapter(Context ctx, List<T> data) {
      // The items are always copied, so later changes to the caller's list never show; a null list
      // throws NullPointerException.
      super(ctx, new ArrayList<>(data));
   }

   /**
    * Replaces the items with a copy of the given ones; no item stays checked.
    */
   @Override
   public void setData(List<T> items) {
      setData(items, false);
   }

   /**
    * Replaces the items with a copy of the given ones, keeping the checked values when asked.
    */
   public void setData(List<T> items, boolean keepSelections) {
      if (!keepSelections) {
         // Clearing first means no old value can reappear checked in the new items.
         selections.clear();
      }
      // The base class copies the items unless they are the current list.
      super.setData(items);
   }

   /**
    * Checks exactly the given items.
    */
   public void setSelections(Collection<T> items) {
      selections.clear();
      if (items != null) {
         // Values not in the list are kept too, and appear checked if they are added later.
         selections.addAll(items);
      }
      notifyDataSetChanged();
   }

   public void setSelectedAll(boolean selected) {
      selections.clear();
      if (selected) {
         // Checks every item in the current list; an empty list leaves nothing checked.
         selections.addAll(data);
      }
      notifyDataSetChanged();
   }

   public boolean isSelected(int position) {
      // Equal items at different positions report the same state.
      return selections.contains(data.get(position));
   }

   public void setSelected(int position, boolean selected) {
      if (selected) {
         // Checking one item also checks every item equal to it.
         selections.add(data.get(position));
      }
      else {
         selections.remove(data.get(position));
      }
      notifyDataSetChanged();
   }

}
