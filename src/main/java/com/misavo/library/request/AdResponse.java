/*
 * Holds a response in the ADS state that carries a list of ad sets, a name and an extras map.
 * Callers read the ads one at a time through a shared cursor, and countItems sums the items across
 * every ad set.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class AdResponse extends Response {
    private ArrayList ads;
    private ListIterator cursor;
    public String name;
    public HashMap extras;

    public AdResponse() {
        this.status = State.ADS;
        ads = new ArrayList();
        extras = new HashMap();
    }

    public void addAd(final AdSet ad) {
        ads.add(ad);
        // The cursor is rebuilt on every add, so reading restarts at the first ad and any progress
        // made before the add is lost.
        cursor = ads.listIterator();
    }

    public AdSet nextAd() {
        if (cursor != null && cursor.hasNext())
            return (AdSet) cursor.next();

        return null;
    }

    public int getCursorIndex() {
        if (cursor != null && cursor.hasNext())
            return cursor.nextIndex();

        // Also returns 0 once every ad has been read, the same value as before reading starts.
        return 0;
    }

    public int countItems() {
        int count = 0;

        for (final AdSet ad : (ArrayList<AdSet>) ads)
            count += ad.items.size();

        return count;
    }
}
