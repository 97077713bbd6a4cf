package com.daltaro.model;

/**
 * Adds no fields; chosen when the JSON "name" is "blurred.marqueeCell".
 */
public class MarqueeCell$BlurredMarqueeCell extends MarqueeCell
{
    static final long serialVersionUID = 7454037648262270195L;

    public String toString()
    {
        return "BlurredMarqueeCell{" + super.toString() + "}";
    }
}
