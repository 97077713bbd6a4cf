package com.google.android.gms.common;

final class bm {
    static final d[] a = {new bm$1(d.a("")), new bm$2(d.a(""))};
}
