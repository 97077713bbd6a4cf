package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class bf extends d {
    private static final WeakReference<byte[]> b = new WeakReference<>(null);
    private WeakReference<byte[]> a = b;

    protected abstract byte[] b();

    bf(byte[] bytes) {
        super(bytes);
    }

    // Lazily rebuilds the bytes when the weakly held copy has been collected.
    @Override
    byte[] a() {
        byte[] o;
        synchronized (this) {
            o = this.a.get();
            if (o == null) {
                o = b();
                this.a = new WeakReference<>(o);
            }
        }
        return o;
    }
}
