package com.google.android.gms.common;

final class bm$2 extends bf {
    bm$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return d.a("");
    }
}
