package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Colors come from the dotted JSON keys "color.text" and "color.accent.secondary".
 */
public class MultiScreenSelector$BasicMultiScreenSelector extends MultiScreenSelector
{
    static final long serialVersionUID = 5849303679135778400L;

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
        return "BasicMultiScreenSelector{" +
                "colorText=" + colorText +
                ", colorAccentSecondary=" + colorAccentSecondary +
                '}';
    }
}
