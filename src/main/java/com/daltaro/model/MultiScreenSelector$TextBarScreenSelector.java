package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Same color fields, chosen by "textbar.multiScreenSelector".
 */
public class MultiScreenSelector$TextBarScreenSelector extends MultiScreenSelector
{
    private static final long serialVersionUID = 7758885968886278303L;

    @JsonProperty ("color.text")
    private Color colorText;

    @JsonProperty ("color.accent.secondary")
    private Color colorAccentSecondary;

    /**
     * Throws NullPointerException when the JSON had no "color.accent.secondary".
     */
    public int getColorAccentSecondary()
    {
        return colorAccentSecondary.getColor();
    }

    /**
     * Throws NullPointerException when the JSON had no "color.text".
     */
    public int getColorText()
    {
        return colorText.getColor();
    }

    public String toString()
    {
        return "TextBarScreenSelector{" +
                "colorText=" + colorText +
                ", colorAccentSecondary=" + colorAccentSecondary +
                '}';
    }
}
