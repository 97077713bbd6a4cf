/*
 * Deserializes a screen selector style polymorphically on the JSON "name" property. The second
 * subtype name is split by string concatenation but resolves to "textbar.multiScreenSelector", and
 * missing or unregistered names fall back to the base class, which holds only a background. Each
 * of the three subclasses repeats the same pair of colors, read from the keys "color.text" and
 * "color.accent.secondary" and exposed as int color values.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonSubTypes({
        @JsonSubTypes.Type(value = MultiScreenSelector.BasicMultiScreenSelector.class,
                name = "basic.multiScreenSelector"),
        @JsonSubTypes.Type(value = MultiScreenSelector.TextBarScreenSelector.class, name = "textbar" +
                ".multiScreenSelector"),
        @JsonSubTypes.Type(value = MultiScreenSelector.RoundedMultiScreenSelector.class,
                name = "rounded.multiScreenSelector")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = MultiScreenSelector.class)
public class MultiScreenSelector extends Entity
{
    static final long serialVersionUID = 3987074889046637685L;

    private Background background;

    // Subclasses replace this output with their own two colors and do not include the background.
    public String toString()
    {
        return "MultiScreenSelector{" + "background=" + background + '}';
    }

    public Background getBackground()
    {
        return background;
    }

    public static class BasicMultiScreenSelector extends MultiScreenSelector
    {
        static final long serialVersionUID = 5849303679135778400L;

        /**
         * The dots are part of the key name: Jackson looks for a property literally called
         * color.text, not a nested object.
         */
        @JsonProperty ("color.text")
        private Color colorText;

        @JsonProperty ("color.accent.secondary")
        private Color colorAccentSecondary;

        /**
         * Unwraps the Color through getColor, so color.accent.secondary must have been present; if
         * the field is null the call throws NullPointerException.
         */
        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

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

    public static class RoundedMultiScreenSelector extends MultiScreenSelector
    {
        private static final long serialVersionUID = 7766393731912567152L;

        @JsonProperty ("color.text")
        private Color colorText;

        @JsonProperty ("color.accent.secondary")
        private Color colorAccentSecondary;

        /**
         * Same unwrapping and precondition as the basic selector: both color keys must be present
         * before either getter is called.
         */
        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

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

    public static class TextBarScreenSelector extends MultiScreenSelector
    {
        private static final long serialVersionUID = 7758885968886278303L;

        @JsonProperty ("color.text")
        private Color colorText;

        @JsonProperty ("color.accent.secondary")
        private Color colorAccentSecondary;

        /**
         * Identical to the other two subclasses apart from the class and its type name.
         */
        public int getColorAccentSecondary()
        {
            return colorAccentSecondary.getColor();
        }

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
}
