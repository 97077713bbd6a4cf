/*
 * Models navigation menus deserialized polymorphically on the JSON "name" property. "top.menu"
 * yields a TopMenu that holds a list of MenuItem entries plus an action button item; any other or
 * missing name yields a plain Menu with no state of its own. Each MenuItem carries a destination
 * screen, identifier, title, normal and selected icons, and nested accessory items of the same
 * type, so items can form a tree.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@JsonSubTypes({
        @JsonSubTypes.Type(value = Menu.TopMenu.class, name = "top.menu")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = Menu.class)
public class Menu extends Entity
{
    static final long serialVersionUID = 3249812116421873792L;

    // Base menus carry no fields, so this always prints Menu{}.
    public String toString()
    {
        return "Menu{" + '}';
    }

    public static class MenuItem extends Entity
    {
        /**
         * String values that the Identifier annotation below documents as menu item identifiers.
         */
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
         * Read from the JSON key accessoryScreens. Each entry is itself a MenuItem, so nesting can
         * go to any depth, and toString omits this list.
         */
        @JsonProperty ("accessoryScreens")
        private List<Menu.MenuItem> accessoryScreensMenuItems;
        private Screen destination;
        private String identifier;
        private String title;
        private TemplateImage icon;
        private TemplateImage selectedIcon;

        /**
         * The getter name uses Screen where the field uses Screens. It returns the stored list
         * itself, so a caller that changes it changes this item.
         */
        public List<Menu.MenuItem> getAccessoryScreenMenuItems()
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

        /**
         * {@link Menu.MenuItem} identifier.
         */
        @Retention (RetentionPolicy.SOURCE)
        public @interface Identifier {}
    }

    public static class TopMenu extends Menu
    {
        static final long serialVersionUID = -1158344356067299774L;

        /**
         * Both fields have getters only, and getMenuItems exposes items under a different name.
         * Either field stays null when the JSON omits its key.
         */
        private List<Menu.MenuItem> items;
        private Menu.MenuItem actionButtonItem;

        public List<Menu.MenuItem> getMenuItems()
        {
            return items;
        }

        public Menu.MenuItem getActionButtonItem()
        {
            return actionButtonItem;
        }

        public String toString()
        {
            return "TopMenu{" +
                    "items=" + items +
                    ", actionButtonItem=" + actionButtonItem +
                    '}';
        }
    }
}
