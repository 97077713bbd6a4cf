/*
 * Holds one paged feed of Sequence items plus a marquee list, keyed by screen id, and serves as
 * its own ApiCallback, so each StreamWithMarquee reply arrives in onSuccess or onFailure. The page
 * counter, set through nextPage or setStreamPage, tells onSuccess whether a reply replaces the
 * feed (page 1) or is merged into it (later pages). After each reply every registered
 * StreamListener hears of the change or the failure.
 */
package com.daltaro.model;

import com.daltaro.Config;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.evlalio.util.EventListenerList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Stream implements ApiCallback<StreamWithMarquee> {
    private final String TAG = "Victorious:" + Stream.class.getName();
    private final String mScreenId;
    private final String mStreamUrl;
    /**
     * Starts at 1, and onSuccess reads it when a reply arrives, so the page must be set before the
     * reply for that page comes in.
     */
    private int mStreamPage = 1;
    private boolean mHasNext = true;
    private List<Sequence> mMarqueeData = new ArrayList<>(Config.PAGE_SIZE);
    /**
     * This list object lasts for the life of the stream and is refilled in place, so a reference
     * taken from getStreamData sees later pages; mMarqueeData is instead swapped for the reply's
     * own list.
     */
    private List<Sequence> mStreamData = new ArrayList<>(Config.PAGE_SIZE * 5);
    private EventListenerList mListeners = new EventListenerList();

    Stream(String screenId, String streamUrl) {
        mScreenId = screenId;
        mStreamUrl = streamUrl;
    }

    private void notifyChange() {
        Object[] listeners = mListeners.getListenerList();
        // Entries come in pairs with the listener at the odd index, so the loop steps by two from
        // the end and calls the last entry first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((StreamListener) listeners[i + 1]).onStreamChanged(this);
        }
    }

    private void notifyFailure(ServiceException ex) {
        Object[] listeners = mListeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((StreamListener) listeners[i + 1]).onStreamFailure(ex);
        }
    }

    void addListener(StreamListener listener) {
        mListeners.add(StreamListener.class, listener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof Stream)) {
            return false;
        }

        Stream stream = (Stream) o;

        // Two streams are equal when their screen ids match, with both null counting as a match;
        // URL and loaded data are ignored, as in hashCode.
        return !(mScreenId != null ? !mScreenId.equals(stream.mScreenId) : stream.mScreenId != null);

    }

    public List<Sequence> getMarqueeData() {
        return mMarqueeData;
    }

    public String getScreenId() {
        return mScreenId;
    }

    public List<Sequence> getStreamData() {
        return mStreamData;
    }

    public int getStreamPage() {
        return mStreamPage;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    @Override
    public int hashCode() {
        return mScreenId != null ? mScreenId.hashCode() : 0;
    }

    /**
     * Pre-increments, so from page 1 it returns 2, and the next reply is merged rather than
     * replacing the feed.
     */
    public int nextPage() {
        return ++mStreamPage;
    }

    @Override
    public void onFailure(ServiceException exception) {
        notifyFailure(exception);
        VictoriousHelper.logRequestError(exception);
    }

    @Override
    public void onSuccess(StreamWithMarquee streamWithMarquee) {
        List<Sequence> marquee = streamWithMarquee.getMarquee();
        List<Sequence> content = streamWithMarquee.getContent();

        if (mStreamPage == 1) {
            mMarqueeData = marquee;
        }

        // A full page means more may follow: with a page size of 20, a reply of 20 keeps hasNext
        // true and one of 7 sets it false. content must not be null here.
        mHasNext = content.size() == Config.PAGE_SIZE;
        // The TreeSet orders items by Sequence's natural ordering and keeps only one of any that
        // compare equal, so an item repeated across pages appears once after a merge.
        Set<Sequence> streamSet = new TreeSet<>(content);
        if (mStreamPage > 1) {
            streamSet.addAll(mStreamData);
        }
        mStreamData.clear();
        mStreamData.addAll(streamSet);
        notifyChange();
    }

    void removeListener(StreamListener listener) {
        mListeners.remove(StreamListener.class, listener);
    }

    public void setStreamPage(int page) {
        mStreamPage = page;
    }

    @Override
    public String toString() {
        return "Stream{" +
                "mScreenId=" + mScreenId +
                ", mStreamUrl=" + mStreamUrl +
                ", mStreamPages=" + mStreamPage +
                ", mStreamData=" + mStreamData +
                ", mMarqueeData=" + mMarqueeData +
                '}';
    }

    interface StreamListener {
        void onStreamChanged(Stream stream);

        void onStreamFailure(ServiceException ex);
    }
}
