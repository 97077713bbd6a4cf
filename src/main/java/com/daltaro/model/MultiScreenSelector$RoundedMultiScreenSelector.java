package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Same color fields as the basic selector, chosen by "rounded.multiScreenSelector".
 */
public class MultiScreenSelector$RoundedMultiScreenSelector extends MultiScreenSelector
{
    private static final long serialVersionUID = 7766393731912567152L;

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
        return "RoundedMultiScreenSelector{" +
                "colorText=" + colorText +
                ", colorAccentSecondary=" + colorAccentSecondary +
                '}';
    }
}
