// Stand-in for Play services' certificate-bytes holder that the tables in this package (bd, bh, bi, bj, bm, ca) extend; their data is blanked and nothing is decoded here.
package com.google.android.gms.common;

class d {

    private final byte[] bytes;

    d(byte[] bytes) {
        this.bytes = bytes;
    }

    byte[] a() {
        return bytes;
    }

    // Only the blanked data the tables hold is taken; this stand-in decodes nothing.
    static byte[] a(String data) {
        if (!data.isEmpty()) {
            throw new UnsupportedOperationException("no decoding in this stand-in");
        }
        return new byte[0];
    }
}
