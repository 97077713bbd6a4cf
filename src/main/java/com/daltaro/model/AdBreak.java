/*
 * Only a getter exists, so fallbacks is whatever deserialization put there, and null when nothing
 * set it; toString prints the list.
 */
package com.daltaro.model;

import java.util.List;

/**
 * One ad break of a sequence; the fallbacks are tried in list order.
 */
public class AdBreak extends Entity
{
    private static final long serialVersionUID = -5009414386370963512L;

    private List<Fallback> fallbacks;

    public List<Fallback> getFallbacks()
    {
        return fallbacks;
    }

    @Override
    public String toString()
    {
        return "AdBreak{" + "fallbacks=" + fallbacks + '}';
    }
}
