/*
 * Base BaseAdapter over a List whose mutators change the list and then call notifyDataSetChanged.
 * The constructor keeps the caller's list itself, while setData copies unless it is handed the
 * current list. Subclasses only supply getView.
 */
package com.evlalio.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a list of items; subclasses supply getView. Every change made through the
 * adapter redraws the list.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

   /**
    * Public so subclasses and callers can inflate views with it.
    */
   public final Context ctx;

   protected List<T> data;

   /**
    * The adapter shows the given list itself (so changes the caller makes to it show after
    * notifyDataSetChanged); null stands for an empty list.
    */
   protected AbstractListAdapter(Context ctx, List<T> data) {
      this.ctx = ctx;
      // A null list becomes a fresh empty list that the caller has no reference to.
      this.data = data != null ? data : new ArrayList<T>();
   }

   @Override
   public int getCount() {
      return data.size();
   }

   @Override
   public T getItem(int position) {
      return data.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The id is the position, so ids shift after inserts and removals and do not follow items.
      return position;
   }

   public T get(int position) {
      return data.get(position);
   }

   public List<T> getData() {
      return data;
   }

   /**
    * Replaces the items with a copy of the given ones; handed its own list, it keeps showing it.
    */
   public void setData(List<T> items) {
      // setData(getData()) keeps the same list; any other list is copied, so the caller's later
      // changes to it do not show. A null argument makes the copy throw NullPointerException.
      data = items == data ? data : new ArrayList<>(items);
      notifyDataSetChanged();
   }

   public void add(T item) {
      data.add(item);
      notifyDataSetChanged();
   }

   public void add(int position, T item) {
      // Positions outside 0 to size throw IndexOutOfBoundsException before the redraw.
      data.add(position, item);
      notifyDataSetChanged();
   }

   public void addAll(Collection<? extends T> items) {
      data.addAll(items);
      notifyDataSetChanged();
   }

   public void set(int position, T item) {
      data.set(position, item);
      notifyDataSetChanged();
   }

   public void remove(int position) {
      data.remove(position);
      notifyDataSetChanged();
   }

   public void clear() {
      data.clear();
      notifyDataSetChanged();
   }

   public int indexOf(T item) {
      // Uses equals and returns the first match, or -1 when absent.
      return data.indexOf(item);
   }

}
