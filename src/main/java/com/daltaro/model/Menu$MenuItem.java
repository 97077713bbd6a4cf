package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One menu entry; identifier is meant to hold one of the MENU_ constants, which compare as exact
 * strings.
 */
public class Menu$MenuItem extends Entity
{
    public static final String MENU_CREATE_IMAGE = "Create Image";
    public static final String MENU_CREATE_TEXT = "Create Text";
    public static final String MENU_CREATE_VIDEO = "Create Video";
    public static final String MENU_CREATE_GIF = "Create GIF";
    public static final String MENU_CREATE_POLL = "Create Poll";
    public static final String MENU_HOME = "Menu Home";
    public static final String MENU_CHANNELS = "Menu Channels";
    public static final String MENU_INBOX = "Menu Inbox";
    public static final String MENU_PROFILE = "Menu Profile";
    public static final String MENU_SETTINGS = "Menu Settings";
    public static final String MENU_CHANNEL = "Menu Channel";

    static final long serialVersionUID = -8291723154509919214L;

    /**
     * Maps the JSON key "accessoryScreens"; the getter name differs from the field name, so keep
     * this annotation when renaming.
     */
    @JsonProperty ("accessoryScreens")
    private List<Menu$MenuItem> accessoryScreensMenuItems;
    private Screen destination;
    private String identifier;
    private String title;
    private TemplateImage icon;
    private TemplateImage selectedIcon;

    public List<Menu$MenuItem> getAccessoryScreenMenuItems()
    {
        return accessoryScreensMenuItems;
    }

    public Screen getDestination()
    {
        return destination;
    }

    public TemplateImage getIcon()
    {
        return icon;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public TemplateImage getSelectedIcon()
    {
        return selectedIcon;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Leaves accessory screens out, so the nested items are not printed.
     */
    public String toString()
    {
        return "MenuItem{" +
                "destination=" + destination +
                ", identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", icon=" + icon +
                ", selectedIcon=" + selectedIcon +
                '}';
    }
}
