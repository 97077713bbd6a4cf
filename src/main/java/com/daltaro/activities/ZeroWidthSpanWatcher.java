/*
 * Keeps mention spans in an EditText consistent as the user types; each span is bounded by a pair
 * of zero-width space markers. beforeTextChanged records the cursor and the character before it,
 * then scans for markers around it. afterTextChanged then does one of three things: it deletes a
 * span when a closing marker was just before the cursor, strips the markers when an edit fell
 * inside an open span, or starts a fresh user search. These handlers call setText themselves, so
 * ignoreChange, applyingEdit and replacingSpan keep the callbacks that follow from acting again.
 */
package com.daltaro.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.daltaro.Styles;

class ZeroWidthSpanWatcher implements TextWatcher {
    final ContentPage page;
    final EditText editText;

    ZeroWidthSpanWatcher(ContentPage page, EditText editText) {
        this.page = page;
        this.editText = editText;
    }

    /**
     * hasSpanStart and hasSpanPair hold the backward scan's results. spanOpen means a closing
     * marker was found ahead. deletePending asks afterTextChanged to delete the span. ignoreChange
     * skips one afterTextChanged.
     */
    boolean spanOpen, hasSpanStart, hasSpanPair, ignoreChange, deletePending, replacingSpan;
    char charBeforeCursor;
    /**
     * spanStart and spanEnd are marker indexes in the text; selectionStart is the cursor captured
     * before the change.
     */
    int selectionStart, spanStart, spanEnd;

    private void refreshPopup() {
        page.mentionPopup.setAnchorView(editText);
        // Any popup already open is dismissed after the search call, and ignoreChange is cleared.
        page.searchUsers(editText, 1, true);
        if (page.mentionSearchActive) {
            page.mentionPopup.dismiss();
            page.mentionSearchActive = false;
        }
        ignoreChange = false;
    }

    // Scans backwards from start for up to two zero-width markers.
    private void findSpanBounds(int start) {
        int secondMarker = -1;
        hasSpanPair = hasSpanStart = false;
        char[] chars = editText.getText().toString().toCharArray();
        int idx, pairCount, firstMarker;
        pairCount = 0;
        firstMarker = -1;
        for (idx = start;
             idx < chars.length && idx >= 0;
             --idx) {
            if (chars[idx] == '\u200B') {
                if (++pairCount == 1) {
                    firstMarker = idx;
                } else if (pairCount == 2) {
                    secondMarker = idx;
                    break;
                }
            }
        }
        // One marker means the cursor follows an opening marker. Two markers mean the nearer is
        // the end and the farther the start. In "a", marker, "bob", marker, " c", scanning from 6
        // finds 5 then 1, so spanStart is 1 and spanEnd is 5. Because the loop stops at two, the
        // even case is always exactly two.
        if (pairCount > 0) {
            if (pairCount % 2 == 0) {
                spanEnd = firstMarker;
                hasSpanPair = true;
                spanStart = secondMarker;
                hasSpanStart = true;
            } else {
                spanStart = firstMarker;
                hasSpanStart = true;
            }
        }
    }

    private void removeSpanMarkers(Editable s) {
        replacingSpan = true;
        // Strip the zero-width markers from the span and put the cleaned text back.
        int end = Math.min(spanEnd + 2, s.length());
        String b = s.subSequence(spanStart, end).toString();
        b = b.replaceAll(String.valueOf('\u200B'), ""); //Remove the zero-width spaces

        StringBuilder sb = new StringBuilder(editText.getText().toString());
        // Uses the same indexes on the EditText's current text, which must still match s.
        sb.replace(spanStart, end, b);

        // replacingSpan is still true through the callbacks that setText fires, so they do not run
        // removeSpanMarkers again.
        editText.setText(sb.toString());
        int selection = selectionStart;
        Styles.styleMentions(editText);
        editText.setSelection(selection);
        // Set only after setText returns, so it skips the next afterTextChanged rather than the
        // ones that setText just fired.
        ignoreChange = true;
        replacingSpan = false;
    }

    // Set the index of the end of the span to the next instance of a zero-width space
    // beginning at index i.
    private void findNextMarker(CharSequence s, int i) {
        char[] chars = s.toString().toCharArray();
        // Scans forward from i, inclusive. If the character before the cursor is itself the
        // opening marker, the scan stops there and spanEnd equals spanStart.
        for (int l = chars.length; i >= 0 && i < l; i++) {
            if (chars.length > 0) {
                if (chars[i] == '\u200B') {
                    spanEnd = i;
                    hasSpanPair = true;
                    spanOpen = true;
                    break;
                }
            }
        }
    }

    private void resetState() {
        // ignoreChange and the recorded indexes are kept.
        spanOpen = hasSpanPair = hasSpanStart = deletePending = false;
    }

    /**
     * Removes the text from spanStart up to spanEnd after an edit next to a marker,
     * keeping the character that stood before the cursor unless it was a marker.
     */
    private void restoreSpanChar() {
        // applyingEdit blocks this method from running again inside its own setText. ignoreChange
        // makes the next afterTextChanged a no-op.
        applyingEdit = true;
        ignoreChange = true;
        StringBuilder sb = new StringBuilder(editText.getText().toString());
        int el = editText.length();
        int end = spanEnd <= el ? spanEnd : el;
        // Deletes from spanStart up to, but not including, spanEnd. Take "a", marker, "bob",
        // marker, " c" with the cursor after the closing marker: backspace removes that marker,
        // and deleting 1 to 5 leaves "a c".
        sb.delete(spanStart, end);
        if (charBeforeCursor != '\u200B')
            sb.insert(spanStart, String.valueOf(charBeforeCursor));
        // trim also strips leading and trailing whitespace from the whole text, not just the span.
        editText.setText(sb.toString().trim());
        Styles.styleMentions(editText);
        el = editText.length();
        // The cursor goes to where the span began, clamped to the new length.
        int selection = spanStart <= el ? spanStart : el;
        editText.setSelection(selection);
        applyingEdit = false;
    }

    private boolean applyingEdit;

    @Override
    public void afterTextChanged(Editable s) {
        // Skips empty text and a cursor recorded outside the text.
        if (s.length() == 0 || selectionStart < 0 || (selectionStart - 1) > s.length()) {
            return;
        }
        if (ignoreChange) {
            ignoreChange = false;
        } else {
            // Deletion has priority over marker stripping, and both over the popup refresh. Each
            // handled change ends with resetState.
            if (deletePending && !applyingEdit) {
                restoreSpanChar();
            } else if (spanOpen && !replacingSpan) {
                removeSpanMarkers(s);
            } else {
                refreshPopup();
            }

            resetState();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        selectionStart = editText.getSelectionStart();
        // During programmatic edits, ignoreChange stops the scan from overwriting the span state.
        if (s.length() <= 0 || selectionStart < 0 || (selectionStart - 1) > s.length() || ignoreChange) {
            return;
        }
        // At position 0 the previous charBeforeCursor is kept.
        if (selectionStart > 0) {
            charBeforeCursor = s.charAt(selectionStart - 1);
        }
        // Once a span is open, its bounds are kept until resetState.
        if (!spanOpen) {
            findSpanBounds(selectionStart - 1);

            // A full pair behind the cursor leads to a deletion only when the character just
            // before the cursor is a marker.
            if (hasSpanStart && hasSpanPair) {
                if (charBeforeCursor == '\u200B') {
                    deletePending = true;
                }
            } else if (hasSpanStart && !hasSpanPair) {
                // Only an opening marker was found, so look ahead from the character before the
                // cursor for the closing one.
                findNextMarker(s, selectionStart - 1);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
