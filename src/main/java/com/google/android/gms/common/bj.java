/*
 * Builds, once at class load, a fixed array of two anonymous bf subclasses whose b method returns
 * bytes from d.a.
 */
package com.google.android.gms.common;

final class bj {

  static final d[] a;

  static {
    a = new d[]{

        new bf(
            d.a("")) {
          @Override
          protected byte[] b() {
            // Calls d.a again on every invocation instead of storing the result.
            return d.a("");
          }
        },

        new bf(
            d.a("")) {
          @Override
          protected byte[] b() {
            return d.a("");
          }
        }

    };
  }
}
