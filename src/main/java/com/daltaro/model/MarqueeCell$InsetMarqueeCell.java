package com.daltaro.model;

/**
 * Adds no fields; chosen when the JSON "name" is "inset.marqueeCell".
 */
public class MarqueeCell$InsetMarqueeCell extends MarqueeCell
{
    private static final long serialVersionUID = -8371532100134445779L;

    public String toString()
    {
        return "InsetMarqueeCell{" + super.toString() + "}";
    }
}
