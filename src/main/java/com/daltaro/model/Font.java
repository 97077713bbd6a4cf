/*
 * Mutable holder for a font name, a size and the Android Typeface that goes with them. It declares
 * no JSON annotations, and its fields are set through the setters.
 */
package com.daltaro.model;

import android.graphics.Typeface;

import org.jetbrains.annotations.Nullable;

public class Font extends Entity
{
    private static final long serialVersionUID = 4491295336774413440L;
    private String fontName;
    private int fontSize;
    /**
     * The setter allows this to be null, and toString leaves it out, printing only the name and
     * size.
     */
    private Typeface typeface;

    public String getFontName()
    {
        return fontName;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public void setFontName(final String fontName)
    {
        this.fontName = fontName;
    }

    public void setFontSize(final int fontSize)
    {
        this.fontSize = fontSize;
    }

    public void setTypeface(@Nullable final Typeface typeface)
    {
        this.typeface = typeface;
    }

    @Override
    public String toString()
    {
        return "Font{" +
                "fontName='" + fontName + '\'' +
                ", fontSize=" + fontSize +
                '}';
    }
}
