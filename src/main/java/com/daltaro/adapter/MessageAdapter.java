/*
 * Presents a conversation's Message items in the reverse of their stored order, so the last stored
 * message appears at position 0. upsert replaces a message in place when it is found and appends
 * it otherwise; getItem, getItemId and getView all translate positions through the same reversal.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.Styles;
import com.daltaro.model.Message;
import com.evlalio.android.Tools;

import java.util.ArrayList;

public class MessageAdapter extends AbstractRollAdapter {
    static final int thumbSize = Styles.thumbnailSize;
    final Tools tools = new Tools(ctx);
    Message message;
    
    public MessageAdapter(Context ctx, AbsListView box, Message msg) {
        super(ctx, box, new ArrayList());
        message = msg;
    }

    public void upsert(Message oldValue, Message newValue) {
        int i = indexOf(oldValue);
        if (i < 0)
            add(newValue);
        else
            set(i, newValue);
    }

    public Message getMessageAt(int position) {
        // Maps a display position to a storage index: with 5 items, position 0 reads index 4 and
        // position 4 reads index 0.
        return (Message) super.getItem(getCount()-1-position);
    }

    @Override
    public Object getItem(int i) {
        return getMessageAt(i);
    }

    @Override
    public long getItemId(int i) {
        return getCount()-1-i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        MessageView messageView;
        if (v instanceof MessageView) {
            messageView = (MessageView) v;
        } else {
            messageView = new MessageView(this);
        }
        messageView.bind(getMessageAt(i));
        return messageView;
    }
}
