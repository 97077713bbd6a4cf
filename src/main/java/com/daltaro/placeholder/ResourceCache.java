package com.daltaro.placeholder;

import java.util.HashMap;

/**
 * Cache of theme values keyed by integer ids. The regular map accessors are blocked;
 * values are read and written only through the typed int accessors.
 */
class ResourceCache extends HashMap
{

    /**
     * Reads bypass the overridden get(Object) by calling super.get with the int autoboxed to
     * Integer.
     */
    Object getValue (final int memberId)
    {
        return super.get(memberId);
    }

    public Object putChecked (final Integer memberId, final Object value)
    {
        // This always throws, so the public put path can never store a value; only cacheValue
        // writes.
        throw new UnsupportedOperationException("This map must check for ComponentDatum typedefs");
    }

    void cacheValue (final int memberId, final Object value)
    {
        super.put(memberId, value);
    }

    @Override
    public Object get (final Object key)
    {
        // This blocks map-style reads; getValue is the only read path.
        throw new UnsupportedOperationException("This map must check for ComponentDatum typedefs");
    }

    @Override
    public Object put (final Object template, final Object value)
    {
        // A key that is not an Integer throws ClassCastException before putChecked throws.
        return putChecked((Integer) template, value);
    }

}
