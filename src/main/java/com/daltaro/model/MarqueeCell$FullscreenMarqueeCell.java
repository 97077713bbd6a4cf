package com.daltaro.model;

/**
 * Adds no fields; chosen when the JSON "name" is "fullscreen.marqueeCell".
 */
public class MarqueeCell$FullscreenMarqueeCell extends MarqueeCell
{
    static final long serialVersionUID = 5485569179221179883L;

    public String toString()
    {
        return "FullscreenMarqueeCell{" + super.toString() + "}";
    }
}
