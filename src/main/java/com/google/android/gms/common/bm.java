/*
 * Declares a fixed two-element static array of anonymous bf subclasses, each overriding b().
 */
package com.google.android.gms.common;

final class bm {
    static final d[] a = {new bf(d.a("")) {
        @Override
        protected byte[] b() {
            // Calls d.a anew on every invocation of b().
            return d.a("");
        }
    }, new bf(d.a("")) {
        @Override
        protected byte[] b() {
            return d.a("");
        }
    }};
}
