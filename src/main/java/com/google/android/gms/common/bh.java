/*
 * Holds a package-private static array of two anonymous bf subclasses, each passing one d.a result
 * to its constructor and calling d.a again on every b() call.
 */
package com.google.android.gms.common;

final class bh {

    /**
     * Assigned once in the static initializer, which runs before any other code can read the
     * field.
     */
    static final d[] a;

    static {
        // Each entry supplies its byte data lazily through b().
        a = new d[] {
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
}
