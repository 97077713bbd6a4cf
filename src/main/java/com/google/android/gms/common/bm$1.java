package com.google.android.gms.common;

final class bm$1 extends bf {
    bm$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return d.a("");
    }
}
