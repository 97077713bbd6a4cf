/*
 * Builds a fixed two-element static array from anonymous bf subclasses, each overriding b to
 * return bytes from d.a.
 */
package com.google.android.gms.common;

final class bi {
    /**
     * Both elements are constructed the same way at class load.
     */
    static final d[] a = new d[]{
            new bf(d.a("")) {
                @Override
                protected byte[] b() {
                    return d.a("");
                }
            },
            new bf(d.a("")) {
                @Override
                protected byte[] b() {
                    return d.a("");
                }
            }
    };
}
