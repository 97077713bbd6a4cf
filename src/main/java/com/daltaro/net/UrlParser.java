/*
 * Fills a URL template by replacing %%NAME%% placeholder tokens with values. Callers chain setter
 * calls that store each value in this map under its enum key, then call parse. Parse runs each
 * stored key's regex over the URL, strips any %%...%% token still left along with the slashes
 * right after it, and drops one trailing slash. The compiled matchers live on the enum constants,
 * so every instance shares them, and parse resets each one onto the current URL before using it.
 */
package com.daltaro.net;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class to parse the replaceable "macros" inside a server-given URL and replace them with actual values.
 */
class UrlParser extends HashMap<UrlParser.MacroAndMatcher, String> {

    /**
     * Holds the template; parse overwrites it with each substituted form, so a second parse starts
     * from the already-filled URL.
     */
    UrlParser(final String url) {
        mUrl = url;
    }

    enum MacroAndMatcher {
        ACCOUNT_TYPE("%%ACCOUNT_TYPE%%"),
        COUNT("%%COUNT%%"),
        FROM_TIME("%%FROM_TIME%%"),
        HASHTAG("%%HASHTAG%%"),
        ITEMS_PER_PAGE("%%ITEMS_PER_PAGE%%"),
        LOAD_TIME("%%LOAD_TIME%%"),
        NOTIF_ID("%%NOTIF_ID%%"),
        PAGE_NUM("%%PAGE_NUM%%"),
        SCREEN("%%SCREEN%%"),
        SESSION_TIME("%%SESSION_TIME%%"),
        SEQUENCE_ID("%%SEQUENCE_ID%%"),
        STREAM_ID("%%STREAM_ID%%"),
        TIME_CURRENT("%%TIME_CURRENT%%"),
        TO_TIME("%%TO_TIME%%"),
        VIEW_TIME("%%VIEW_TIME%%"),
        /**
         * Matches any leftover token plus any slashes after it; no setter stores a value under
         * this key, so parse uses it only for the cleanup pass.
         */
        UNEXPECTED("%%[A-Za-z_]*%%/*");

        private final Matcher mMatcher;

        MacroAndMatcher(final String string) {
            Pattern pattern = Pattern.compile(string);
            // Binds to an empty input so the matcher exists up front; parse rebinds it with reset
            // before matching.
            mMatcher = pattern.matcher("");
        }

        Matcher getMatcher() {
            return mMatcher;
        }
    }

    private String mUrl;

    UrlParser accountType(final String accountType) {
        put(MacroAndMatcher.ACCOUNT_TYPE, accountType);
        return this;
    }

    UrlParser count(final int count) {
        put(MacroAndMatcher.COUNT, String.valueOf(count));
        return this;
    }

    UrlParser fromTime(final int fromTime) {
        put(MacroAndMatcher.FROM_TIME, String.valueOf(fromTime));
        return this;
    }

    UrlParser hashtag(final String hashtag) {
        put(MacroAndMatcher.HASHTAG, hashtag);
        return this;
    }

    UrlParser itemsPerPage(final int itemsPerPage) {
        put(MacroAndMatcher.ITEMS_PER_PAGE, String.valueOf(itemsPerPage));
        return this;
    }

    UrlParser loadTime(final long loadTime) {
        put(MacroAndMatcher.LOAD_TIME, String.valueOf(loadTime));
        return this;
    }

    UrlParser notificationId(final String notificationId) {
        // A null id stores nothing, so the token is left for the UNEXPECTED pass to remove rather
        // than filled.
        if (notificationId != null) {
            put(MacroAndMatcher.NOTIF_ID, notificationId);
        }
        return this;
    }

    UrlParser pageNum(final int pageNum) {
        put(MacroAndMatcher.PAGE_NUM, String.valueOf(pageNum));
        return this;
    }

    String parse() {
        Matcher matcher;
        // Map iteration order is unspecified; each key's pattern matches only its own literal
        // token, so the order does not change the result.
        for (MacroAndMatcher macro : this.keySet()) {
            matcher = macro.getMatcher();
            mUrl = matcher.reset(mUrl).replaceAll(this.get(macro));
        }

        // Example: "/api/x/%%PAGE_NUM%%/%%STREAM_ID%%/" with only pageNum(2) set becomes
        // "/api/x/2/%%STREAM_ID%%/" in the loop, then "/api/x/2/" once the leftover token and its
        // slash are removed, then "/api/x/2" once the trailing slash is dropped.
        matcher = MacroAndMatcher.UNEXPECTED.getMatcher();
        return matcher.reset(mUrl).replaceAll("").replaceFirst("/$", ""); // also remove a trailing slash
    }

    UrlParser screenType(final String screenType) {
        put(MacroAndMatcher.SCREEN, screenType);
        return this;
    }

    UrlParser sequenceId(final String sequenceId) {
        if (sequenceId != null) {
            put(MacroAndMatcher.SEQUENCE_ID, sequenceId);
        }
        return this;
    }

    UrlParser sessionTime(final int sessionTime) {
        put(MacroAndMatcher.SESSION_TIME, String.valueOf(sessionTime));
        return this;
    }

    UrlParser streamId(final String streamId) {
        if (streamId != null) {
            put(MacroAndMatcher.STREAM_ID, streamId);
        }
        return this;
    }

    UrlParser timeCurrent(final int timeCurrent) {
        put(MacroAndMatcher.TIME_CURRENT, String.valueOf(timeCurrent));
        return this;
    }

    UrlParser toTime(final int toTime) {
        put(MacroAndMatcher.TO_TIME, String.valueOf(toTime));
        return this;
    }

    UrlParser viewTime(final long viewTime) {
        put(MacroAndMatcher.VIEW_TIME, String.valueOf(viewTime));
        return this;
    }
}
