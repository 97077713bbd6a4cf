/*
 * Holds a template color as four channel fields and packs them on demand into one ARGB int; alpha
 * starts at 255, so JSON without alpha yields an opaque color.
 */
package com.daltaro.model;

/**
 * A template color given by its components, each 0-255: {"red":…,"green":…,"blue":…,"alpha":…}.
 * A missing alpha means opaque.
 */
public class Color extends Entity
{
    private static final long serialVersionUID = 7416632187400931206L;

    private int red;
    private int green;
    private int blue;
    private int alpha = 255;

    /**
     * The color as an ARGB int, as android.graphics.Color packs it.
     */
    public int getColor()
    {
        // Each channel is masked to its low 8 bits before shifting: red 255, green 0, blue 0,
        // alpha 255 gives 0xFFFF0000, and an out-of-range 256 would wrap to 0.
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    @Override
    public String toString()
    {
        return "Color{" + "red=" + red + ", green=" + green + ", blue=" + blue + ", alpha=" + alpha + '}';
    }
}
