/*
 * Ad error kinds, each paired with the numeric code it is reported under.
 */
package com.misavo.library.model;

/**
 * Ad error kinds, with the VAST error number each is reported under.
 */
public enum ErrorCode {
    XmlParse(100),
    AdRequestFailed(301),
    WrapperLimit(302),
    NoAds(303),
    LinearFileTimeout(402),
    LinearFileUnsupported(403),
    LinearFilePlayback(405),
    Undefined(900);

    /**
     * This number, not the constant name, is what goes into an AdError event.
     */
    public final int id;

    ErrorCode(int id) {
        this.id = id;
    }
}
