/*
 * Deserialized from JSON; only textColor is renamed, from the key "color.text", and the other
 * fields use their own names. No setters exist. The getters return fields as read, except
 * getTextColor, which unwraps the Color, and isDisplayScreenInList, which tests membership.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A coachmark: shown as a toast on the screen named by displayTarget, or as an arrow pointing at
 * the view tagged displayTarget on each of the displayScreens.
 */
public class Coachmark extends Entity
{
    private static final long serialVersionUID = -3191538003785385718L;

    private String id;
    private String displayTarget;
    /**
     * Null when the JSON has no list; isDisplayScreenInList treats that as matching no screen,
     * while getDisplayScreens returns the null.
     */
    private List<String> displayScreens;
    /**
     * Kept as the raw string from JSON; this class does not check its value.
     */
    private String toastVerticalLocation;
    private String currentScreenText;
    private String relatedScreenText;

    @JsonProperty("color.text")
    private Color textColor;

    /**
     * Any Background subclass may arrive here, chosen by its own "name" property; null when
     * absent.
     */
    private Background background;

    /**
     * Milliseconds the coachmark stays on screen.
     */
    private int displayDuration;

    public Background getBackground()
    {
        return background;
    }

    public String getCurrentScreenText()
    {
        return currentScreenText;
    }

    public int getDisplayDuration()
    {
        return displayDuration;
    }

    public List<String> getDisplayScreens()
    {
        return displayScreens;
    }

    public String getDisplayTarget()
    {
        return displayTarget;
    }

    public String getId()
    {
        return id;
    }

    public String getRelatedScreenText()
    {
        return relatedScreenText;
    }

    /**
     * Throws NullPointerException when the JSON had no "color.text".
     */
    public int getTextColor()
    {
        return textColor.getColor();
    }

    public String getToastVerticalLocation()
    {
        return toastVerticalLocation;
    }

    public boolean isDisplayScreenInList(String screen)
    {
        // contains compares with equals, so the match is exact and case-sensitive: "Home" does not
        // match "home".
        return displayScreens != null && displayScreens.contains(screen);
    }

    @Override
    public String toString()
    {
        return "Coachmark{" +
                "id='" + id + '\'' +
                ", displayTarget='" + displayTarget + '\'' +
                ", displayScreens=" + displayScreens +
                ", toastVerticalLocation='" + toastVerticalLocation + '\'' +
                ", currentScreenText='" + currentScreenText + '\'' +
                ", relatedScreenText='" + relatedScreenText + '\'' +
                ", textColor=" + textColor +
                ", background=" + background +
                ", displayDuration=" + displayDuration +
                '}';
    }
}
