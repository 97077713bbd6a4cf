/*
 * Models the app's layout configuration as read by Jackson, with one polymorphic root. The JSON
 * property name chooses the class: tabMenu.scaffold builds a TabMenuScaffold, topMenu.scaffold
 * builds a TopMenuScaffold, and any other or missing name builds a plain Scaffold. The root holds
 * the screens, content views, menu, navigation bar appearance and startup options, and exposes
 * them through getters only. NavigationBarAppearance is a nested part that unwraps its text color
 * into an int.
 */
package com.daltaro.model;

import android.support.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Because name is the type id, defaultImpl lets an unknown name deserialize as the base class
 * instead of failing.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="name", defaultImpl = Scaffold.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Scaffold.TabMenuScaffold.class, name = "tabMenu.scaffold"),
        @JsonSubTypes.Type(value = Scaffold.TopMenuScaffold.class, name = "topMenu.scaffold"),
})
public class Scaffold extends Entity
{
    static final long serialVersionUID = -4512087280706578833L;

    private List<Coachmark> coachmarks = null;
    private ContentView contentView;
    private Screen.CreateSheet createSheet;
    private ContentView firstTimeContent;
    private Screen hashtagStream;
    private Screen initialScreen;
    private List<LocalNotification> localNotifications = null;
    private LoginAndRegistrationView loginAndRegistrationView;
    private Menu menu;
    private NavigationBarAppearance navigationBarAppearance;
    private MultiScreenSelector selector;
    private boolean showLoginOnStartup;
    private Screen.UserProfileScreen userProfileView;

    // The public no-arg constructors here and in the nested classes let Jackson create each type.
    public Scaffold() {}

    public List<Coachmark> getCoachmarks()
    {
        return this.coachmarks;
    }

    public ContentView getContentView()
    {
        return this.contentView;
    }

    public Screen.CreateSheet getCreateSheet()
    {
        return this.createSheet;
    }

    public ContentView getFirstTimeContent()
    {
        return this.firstTimeContent;
    }

    public Screen getHashtagStream()
    {
        return this.hashtagStream;
    }

    // Returns the same field as getHashtagStream, so the two calls are interchangeable.
    public Screen getHashtagStreamScreen()
    {
        return this.hashtagStream;
    }

    public Screen getInitialScreen()
    {
        return this.initialScreen;
    }

    public List<LocalNotification> getLocalNotifications()
    {
        return this.localNotifications;
    }

    public Menu getMenu()
    {
        return this.menu;
    }

    public LoginAndRegistrationView getLoginAndRegistrationView()
    {
        return this.loginAndRegistrationView;
    }

    public NavigationBarAppearance getNavigationBarAppearance()
    {
        return this.navigationBarAppearance;
    }

    public MultiScreenSelector getSelector()
    {
        return this.selector;
    }

    public Screen.UserProfileScreen getUserProfileView()
    {
        return this.userProfileView;
    }

    public boolean isShowLoginOnStartup()
    {
        return this.showLoginOnStartup;
    }

    // Prints only part of the state: coachmarks, createSheet and localNotifications are left out.
    public String toString()
    {
        return "Scaffold{" +
                "initialScreen=" + initialScreen +
                ", navigationBarAppearance=" + navigationBarAppearance +
                ", contentView=" + contentView +
                ", selector=" + selector +
                ", userProfileView=" + userProfileView +
                ", firstTimeContent=" + firstTimeContent +
                ", hashtagStream=" + hashtagStream +
                ", showLoginOnStartup=" + showLoginOnStartup +
                ", loginAndRegistrationView=" + loginAndRegistrationView +
                ", menu=" + menu +
                '}';
    }

    // Adds no state; it differs from Scaffold only in its type id and its toString wrapper.
    public static class TabMenuScaffold extends Scaffold
    {
        static final long serialVersionUID = -7117605478989573503L;

        public TabMenuScaffold() {}

        public String toString()
        {
            return "TabMenuScaffold{" +
                    super.toString() + '}';
        }
    }

    public static class TopMenuScaffold extends Scaffold
    {
        static final long serialVersionUID = -177412998933510073L;

        /**
         * Separate from the private menu field in Scaffold, which this class cannot reach. getMenu
         * is overridden to return this field, so calling getMenu on a TopMenuScaffold never
         * returns the inherited value.
         */
        private Menu menu;

        @JsonProperty(value = "create_icon")
        private TemplateImage createIcon;

        public TopMenuScaffold() {}

        public TemplateImage getCreateIcon()
        {
            return this.createIcon;
        }

        @Override
        public Menu getMenu()
        {
            return this.menu;
        }

        /**
         * Does not call super.toString, so none of the inherited Scaffold fields are printed.
         */
        public String toString()
        {
            return "TopMenuScaffold{" +
                    "menu=" + menu +
                    ", createIcon=" + createIcon +
                    '}';
        }
    }

    public static class NavigationBarAppearance extends Entity
    {
        static final long serialVersionUID = -7046074167155400261L;

        public static final String CREATOR_LOGO_FULL = "full";
        public static final String CREATOR_LOGO_CIRCLEICON = "circleIcon";
        public static final String CREATOR_LOGO_SQUAREDICON = "squareIcon";
        public static final String CREATOR_LOGO_STYLEUNKNOWN = "unknown";
        private Background background;
        /**
         * Read from the dotted JSON key color.text.
         */
        @JsonProperty("color.text")
        private Color colorText;
        private String creatorLogoStyle;

        public NavigationBarAppearance() {}

        public Background getBackground()
        {
            return this.background;
        }

        /**
         * Unwraps the Color object through getColor. It throws NullPointerException if color.text
         * was absent, so the JSON must include it.
         */
        public int getColorText()
        {
            return this.colorText.getColor();
        }

        @CreatorLogoStyle
        public String getCreatorLogoStyle()
        {
            return this.creatorLogoStyle;
        }

        public String toString()
        {
            return "NavigationBarAppearance{" +
                    "background=" + background +
                    ", colorText=" + colorText +
                    ", creatorLogoStyle=" + creatorLogoStyle +
                    '}';
        }

        /**
         * Source-only lint annotation: it flags code that treats getCreatorLogoStyle as anything
         * but the four constants, but nothing at runtime stops Jackson from storing another
         * string.
         */
        @Retention(RetentionPolicy.SOURCE)
        @StringDef({CREATOR_LOGO_FULL, CREATOR_LOGO_CIRCLEICON, CREATOR_LOGO_SQUAREDICON, CREATOR_LOGO_STYLEUNKNOWN})
        public @interface CreatorLogoStyle{}
    }
}
