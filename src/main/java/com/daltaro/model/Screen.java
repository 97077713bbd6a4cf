/*
 * Defines the data model for screens read from a JSON template with Jackson. The base class holds
 * the fields every screen shares, and nested static subclasses add fields for streams,
 * directories, profiles, inbox, discover, the login and registration flow and the create sheet.
 * Jackson reads each screen's "name" property, finds it in the subtype table and builds the
 * matching class, falling back to the base class otherwise. Lists and fields typed Screen go
 * through the same lookup, so whole screen trees come out typed. No setters are declared, so after
 * deserialization the objects are read through getters only; the login-flow color getters unwrap a
 * Color to an int, and getId fills in a random id on first call.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.imaging.DebugLog;
import com.evlalio.util.Utils;

import java.util.List;
import java.util.UUID;

/**
 * Base model for a screen described by the template. The "name" property selects the subtype
 * used to deserialize it.
 */
@JsonSubTypes({
        // Each entry pairs an exact template "name" value with the class to build; because of
        // defaultImpl below, a screen whose name is absent or not listed here becomes a plain
        // Screen. Since the "name" property is used as the type id, it is not stored in any field
        // of the resulting object.
        @JsonSubTypes.Type(name = "streamDirectory.screen", value = Screen.StreamDirectoryScreen.class),
        @JsonSubTypes.Type(name = "showcase.screen", value = Screen.ShowcaseDirectoryScreen.class),
        @JsonSubTypes.Type(name = "collections.screen", value = Screen.CollectionsDirectoryScreen.class),
        @JsonSubTypes.Type(name = "stream.screen", value = Screen.StreamScreen.class),
        @JsonSubTypes.Type(name = "followingStream.screen", value = Screen.FollowingStreamScreen.class),
        @JsonSubTypes.Type(name = "hashtagStream.screen", value = Screen.HashtagStreamScreen.class),
        @JsonSubTypes.Type(name = "discover.screen", value = Screen.DiscoverScreen.class),
        @JsonSubTypes.Type(name = "settings.screen", value = Screen.SettingsScreen.class),
        @JsonSubTypes.Type(name = "userProfile.screen", value = Screen.UserProfileScreen.class),
        @JsonSubTypes.Type(name = "currentUserProfile.screen", value = Screen.CurrentUserProfileScreen.class),
        @JsonSubTypes.Type(name = "inbox.screen", value = Screen.InboxScreen.class),
        @JsonSubTypes.Type(name = "notifications.screen", value = Screen.NotificationsScreen.class),
        @JsonSubTypes.Type(name = "basic.multiScreen", value = Screen.BasicMultiScreen.class),
        @JsonSubTypes.Type(name = "modernEnterNameScreen.screen", value = Screen.LoginAndRegistrationScreen.ModernEnterNameScreen.class),
        @JsonSubTypes.Type(name = "modernLanding.screen", value = Screen.LoginAndRegistrationScreen.ModernLandingScreen.class),
        @JsonSubTypes.Type(name = "modernLoginEmailAndPassword.screen", value = Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword.class),
        @JsonSubTypes.Type(name = "addProfilePicture.screen", value = Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen.class),
        @JsonSubTypes.Type(name = "modernRegisterEmailAndPassword.screen", value = Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen.class),
        @JsonSubTypes.Type(name = "modernResetToken.screen", value = Screen.LoginAndRegistrationScreen.ModernResetTokenScreen.class),
        @JsonSubTypes.Type(name = "modernResetPassword.screen", value = Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen.class),
        @JsonSubTypes.Type(name = "suggestedUsers.screen", value = Screen.LoginAndRegistrationScreen.SuggestedUsersScreen.class),
        @JsonSubTypes.Type(name = "standard.createSheet", value = Screen.CreateSheet.class)
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        defaultImpl = Screen.class,
        property = "name")
public class Screen extends Component
{
    /*package*/ static final long serialVersionUID = 254105962383636080L;

    // Template-supplied id; stays null when the JSON has none until getId fills it in.
    private String id;

    // Read from the JSON key "referenceID", spelled with capital ID, so a template using
    // "referenceId" would leave this null.
    @JsonProperty("referenceID")
    private String referenceId;

    // Shared background for all screens; CreateSheet declares its own field of the same name and
    // overrides the getter to return that one instead.
    private Background background;

    private String title;

    private TemplateImage titleImage;

    // Each element is typed Screen, so its own "name" property picks its subclass exactly as at
    // top level. The field is null, not an empty list, when the key is absent, since no default
    // list is assigned.
    private List<Screen> accessoryScreens;

    // Defaults to false, so a template that omits the flag yields a screen reporting that content
    // cannot be added.
    private boolean canAddContent = false;

    // Returns true for StreamScreen and the three directory screen types. Because instanceof also
    // matches subclasses, a FollowingStreamScreen or HashtagStreamScreen also gives true; a null
    // argument gives false, since instanceof is false for null, and every other screen type gives
    // false.
    public static boolean isDirectoryOrStreamScreen(Screen screen) {
        return (screen instanceof StreamScreen ||
                screen instanceof ShowcaseDirectoryScreen ||
                screen instanceof StreamDirectoryScreen ||
                screen instanceof CollectionsDirectoryScreen);
    }

    public boolean canAddContent() {
        return canAddContent;
    }

    // Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
    // every other holder of this screen; null when the template had no accessory screens.
    public List<Screen> getAccessoryScreens()
    {
        return accessoryScreens;
    }

    public Background getBackground()
    {
        return background;
    }

    /**
     * Returns the id, generating a random one if the JSON did not provide it.
     * @return String with the id
     */
    public String getId()
    {
        // Lazy fill: the first call on an instance without a JSON id stores a random UUID string,
        // and later calls return that same stored value, so the id stays stable for the object's
        // lifetime while two instances without ids get different ids.
        if( id == null )
        {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    // Returns null when the template had no "referenceID" key; unlike getId, no value is
    // generated.
    public String getReferenceId()
    {
        return referenceId;
    }

    public String getTitle()
    {
        return title;
    }

    // Returns the image object as stored, or null when the template gave none.
    public TemplateImage getTitleImage()
    {
        return titleImage;
    }

    @Override
    public String toString()
    {
        // Prints the raw id field rather than calling getId, so a screen whose id was neither
        // supplied nor yet requested shows id='null' here.
        final StringBuilder sb = new StringBuilder("Screen{");
        sb.append("id='").append(id).append('\'');
        sb.append(", referenceId='").append(referenceId).append('\'');
        sb.append(", background=").append(background);
        sb.append(", title='").append(title).append('\'');
        sb.append(", titleImage=").append(titleImage);
        // Nested screens print through their own toString, so a deep tree of accessory screens
        // yields a long string.
        sb.append(", accessoryScreens=").append(accessoryScreens);
        sb.append(", canAddContent=").append(canAddContent);
        sb.append('}');
        return sb.toString();
    }

    // Container screen holding a list of child screens plus a separate initial screen, both
    // deserialized polymorphically like any other Screen.
    public static class BasicMultiScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = 620579070128005327L;

        /**
         * Each child's own "name" property decides its subclass; the list is null when the key is
         * missing.
         */
        private List<Screen> screens;

        /**
         * A single Screen object read from its own JSON value; nothing here checks that it also
         * appears in the screens list.
         */
        private Screen initial;

        public Screen getInitial()
        {
            return initial;
        }

        public List<Screen> getScreens()
        {
            return screens;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("BasicMultiScreen{");
            // Puts the base fields first, so the output shows the common fields before the
            // container's own.
            sb.append(super.toString());
            sb.append(", initial=").append(initial);
            sb.append(", screens=").append(screens);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code CurrentUserProfileScreen}
     * The current user's profile screen, which has its own find friends icon.
     */
    public static class CurrentUserProfileScreen extends UserProfileScreen
    {
        /*package*/ static final long serialVersionUID = -8098548444149074259L;
        /**
         * Separate from the field of the same name in UserProfileScreen; the getter override below
         * returns this one, so callers holding a CurrentUserProfileScreen see this value.
         */
        private TemplateImage findFriendsIcon;

        @Override
        public TemplateImage getFindFriendsIcon()
        {
            return findFriendsIcon;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("CurrentUserProfileScreen{");
            // Reuses the whole UserProfileScreen text, so the output includes the base and profile
            // fields inside this class's label.
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code DiscoverScreen}
     * <p/>
     * Data model for a discover screen
     */
    public static class DiscoverScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = -4803592611708502417L;
        /**
         * Maps the snake_case key "search_small_icon"; InboxScreen reads the same key into its own
         * field.
         */
        @JsonProperty("search_small_icon")
        private TemplateImage searchSmallIcon;

        public TemplateImage getSearchSmallIcon()
        {
            return searchSmallIcon;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("DiscoverScreen{");
            // Lists only this class's icon, without the base fields such as id and title.
            sb.append("searchSmallIcon=").append(searchSmallIcon);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code InboxScreen}
     * <p/>
     * Data model for the inbox screen
     */
    public static class InboxScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = 7269337710230512309L;
        /**
         * The inbox reads three icons, each from its own snake_case key; a missing key leaves that
         * field null and its getter returns null.
         */
        @JsonProperty("empty_inbox_icon")
        private TemplateImage emptyInboxIcon;
        @JsonProperty("compose_message_icon")
        private TemplateImage composeMessageIcon;
        @JsonProperty("search_small_icon")
        private TemplateImage searchSmallIcon;

        /**
         * Returns the stored image object, or null when "compose_message_icon" was absent.
         */
        public TemplateImage getComposeMessageIcon()
        {
            return composeMessageIcon;
        }

        public TemplateImage getEmptyInboxIcon()
        {
            return emptyInboxIcon;
        }

        public TemplateImage getSearchSmallIcon()
        {
            return searchSmallIcon;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("InboxScreen{");
            sb.append("emptyInboxIcon=").append(emptyInboxIcon);
            sb.append(", composeMessageIcon=").append(composeMessageIcon);
            sb.append(", searchSmallIcon=").append(searchSmallIcon);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code LoginAndRegistrationScreen}
     * <p/>
     * Super class for the Login and Registration Screens.
     */
    public static class LoginAndRegistrationScreen extends Screen
    {
        /**
         * Shared parent of the login and registration screens; it adds no fields of its own and is
         * not itself registered in the subtype table, so only its nested classes are built from
         * templates.
         */
        private static final long serialVersionUID = 6990665891401656523L;

        /**
         * Model for the name entry step: a prompt string plus fonts and colors, each read from a
         * dotted key that Jackson takes literally as one property name, not as a nested path.
         */
        public static class ModernEnterNameScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = -1238471833093991757L;

            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            /**
             * Unwraps the template Color to the int from Color.getColor; the key must have been
             * present, because a null field makes this call throw NullPointerException. The same
             * rule holds for every int color getter in the login and registration screens and in
             * SuggestedUsersScreen.
             */
            public int getColorAccentSecondary()
            {
                return colorAccentSecondary.getColor();
            }

            public int getColorText()
            {
                return colorText.getColor();
            }

            /**
             * Needs "color.text.content" in the template, for the reason given on the first color
             * getter above.
             */
            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder()
            {
                return colorTextPlaceholder.getColor();
            }

            public int getColorTextSecondary()
            {
                return colorTextSecondary.getColor();
            }

            /**
             * Font getters, unlike the color getters, return the object as stored and give null
             * rather than throwing when the key was absent.
             */
            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontHeading2()
            {
                return fontHeading2;
            }

            public Font getFontLabel1()
            {
                return fontLabel1;
            }

            /**
             * Returns the single prompt string from the "prompt" key, or null when it is missing.
             */
            public String getPrompt()
            {
                return prompt;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernEnterNameScreen{");
                sb.append(", colorTextSecondary=").append(colorTextSecondary);
                sb.append(", fontHeading2=").append(fontHeading2);
                sb.append(", prompt=").append(prompt);
                sb.append(", colorText=").append(colorText);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", fontLabel1=").append(fontLabel1);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", colorAccentSecondary=").append(colorAccentSecondary);
                sb.append(", colorTextPlaceholder=").append(colorTextPlaceholder);
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Landing screen: a logo, a list of prompts instead of a single one, and a wider color set
         * that adds accent and link colors to the text colors.
         */
        public static class ModernLandingScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = 9078554756256514428L;

            @JsonProperty("logo")
            private TemplateImage logo;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            /**
             * Read from "prompts" as a JSON array of strings, kept in template order.
             */
            @JsonProperty("prompts")
            private List<String> prompts;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("color.accent")
            private Color colorAccent;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.link")
            private Color colorLink;

            @JsonProperty("font.paragraph")
            private Font fontParagraph;

            /**
             * Throws NullPointerException when "color.accent" was missing, like the other
             * unwrapping getters.
             */
            public int getColorAccent()
            {
                return colorAccent.getColor();
            }

            public int getColorAccentSecondary()
            {
                return colorAccentSecondary.getColor();
            }

            /**
             * Link color as an int; requires "color.link" to be present.
             */
            public int getColorLink()
            {
                return colorLink.getColor();
            }

            public int getColorText()
            {
                return colorText.getColor();
            }

            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public int getColorTextSecondary()
            {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontHeading2()
            {
                return fontHeading2;
            }

            public Font getFontParagraph()
            {
                return fontParagraph;
            }

            /**
             * Returns the logo image object as stored, or null when "logo" was absent.
             */
            public TemplateImage getLogo()
            {
                return logo;
            }

            /**
             * Returns the list object itself, not a copy, or null when the key was missing.
             */
            public List<String> getPrompts()
            {
                return prompts;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernLandingScreen{");
                sb.append("logo=").append(logo);
                sb.append(", colorTextSecondary=").append(colorTextSecondary);
                sb.append(", fontHeading2=").append(fontHeading2);
                sb.append(", prompts=").append(prompts);
                sb.append(", colorText=").append(colorText);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", colorAccent=").append(colorAccent);
                sb.append(", colorAccentSecondary=").append(colorAccentSecondary);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", fontParagraph=").append(fontParagraph);
                sb.append(", colorLink=").append(colorLink);
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Email and password login form; it has the same keys as the name entry screen plus a
         * paragraph font read from "font.paragraph".
         */
        public static class ModernLoginEmailAndPassword extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = 1423936982679497444L;

            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.paragraph")
            private Font fontParagraph;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public int getColorAccentSecondary()
            {
                return colorAccentSecondary.getColor();
            }

            /**
             * Requires "color.text" to be present, since the Color is unwrapped to an int here.
             */
            public int getColorText()
            {
                return colorText.getColor();
            }

            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder()
            {
                return colorTextPlaceholder.getColor();
            }

            public int getColorTextSecondary()
            {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontHeading2()
            {
                return fontHeading2;
            }

            public Font getFontLabel1()
            {
                return fontLabel1;
            }

            /**
             * The one font this login form has beyond the name entry screen's set; null when
             * absent.
             */
            public Font getFontParagraph()
            {
                return fontParagraph;
            }

            public String getPrompt()
            {
                return prompt;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernLoginEmailAndPassword{");
                sb.append(", colorTextSecondary=").append(colorTextSecondary);
                sb.append(", fontHeading2=").append(fontHeading2);
                sb.append(", prompt=").append(prompt);
                sb.append(", colorText=").append(colorText);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", fontLabel1=").append(fontLabel1);
                sb.append(", fontParagraph=").append(fontParagraph);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", colorAccentSecondary=").append(colorAccentSecondary);
                sb.append(", colorTextPlaceholder=").append(colorTextPlaceholder);
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Profile picture step, with separate texts for the screen and for the button in their
         * prompt and success states, read from camelCase keys rather than dotted ones.
         */
        public static class ModernProfilePictureScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = -498357348228263441L;

            @JsonProperty("screenPrompt")
            private String screenPrompt;

            @JsonProperty("screenSuccessMessage")
            private String screenSuccessMessage;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.accent")
            private Color colorAccent;

            @JsonProperty("font.button1")
            private Font fontButton1;

            @JsonProperty("buttonPrompt")
            private String buttonPrompt;

            @JsonProperty("buttonSuccessMessage")
            private String buttonSuccessMessage;

            @JsonProperty("color.link")
            private Color colorLink;

            /**
             * Button text before the step succeeds; its counterpart after success is
             * buttonSuccessMessage.
             */
            public String getButtonPrompt()
            {
                return buttonPrompt;
            }

            public String getButtonSuccessMessage()
            {
                return buttonSuccessMessage;
            }

            /**
             * Needs "color.accent" in the template; a missing key makes this throw
             * NullPointerException.
             */
            public int getColorAccent()
            {
                return colorAccent.getColor();
            }

            public int getColorLink()
            {
                return colorLink.getColor();
            }

            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public Font getFontButton1()
            {
                return fontButton1;
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            /**
             * Screen-level prompt text, kept apart from the button's own prompt; null when
             * "screenPrompt" is absent.
             */
            public String getScreenPrompt()
            {
                return screenPrompt;
            }

            /**
             * Screen-level message shown after success, read from "screenSuccessMessage".
             */
            public String getScreenSuccessMessage()
            {
                return screenSuccessMessage;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernProfilePictureScreen{");
                sb.append(", screenPrompt=").append(screenPrompt);
                sb.append(", screenSuccessMessage=").append(screenSuccessMessage);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", colorAccent=").append(colorAccent);
                sb.append(", fontButton1=").append(fontButton1);
                sb.append(", buttonPrompt=").append(buttonPrompt);
                sb.append(", buttonSuccessMessage=").append(buttonSuccessMessage);
                sb.append(", colorLink=").append(colorLink);
                sb.append('}');
                return sb.toString();
            }


        }

        /**
         * Registration form model; its keys and getters match ModernEnterNameScreen one for one,
         * so the registered name alone decides which of the two is built.
         */
        public static class ModernRegisterEmailAndPasswordScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = -4834563295994861738L;
            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            @JsonProperty("font.heading2")
            private Font fontHeading2;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("color.accent.secondary")
            private Color colorAccentSecondary;

            @JsonProperty("color.text.secondary")
            private Color colorTextSecondary;

            @JsonProperty("color.text")
            private Color colorText;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            public int getColorAccentSecondary()
            {
                return colorAccentSecondary.getColor();
            }

            public int getColorText()
            {
                return colorText.getColor();
            }

            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            /**
             * Placeholder text color as an int; requires "color.text.placeholder" to be present.
             */
            public int getColorTextPlaceholder()
            {
                return colorTextPlaceholder.getColor();
            }

            public int getColorTextSecondary()
            {
                return colorTextSecondary.getColor();
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontHeading2()
            {
                return fontHeading2;
            }

            public Font getFontLabel1()
            {
                return fontLabel1;
            }

            public String getPrompt()
            {
                return prompt;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernRegisterEmailAndPassword{");
                sb.append(", colorTextSecondary=").append(colorTextSecondary);
                sb.append(", fontHeading2=").append(fontHeading2);
                sb.append(", prompt=").append(prompt);
                sb.append(", colorText=").append(colorText);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", fontLabel1=").append(fontLabel1);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", colorAccentSecondary=").append(colorAccentSecondary);
                sb.append(", colorTextPlaceholder=").append(colorTextPlaceholder);
                sb.append('}');
                return sb.toString();
            }
        }

        /**
         * Password reset form with a reduced set: one prompt, two text colors and two fonts.
         */
        public static class ModernResetPasswordScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = -4167653104980308518L;
            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            /**
             * Same unwrapping rule as the other login screens: a missing "color.text.content" key
             * makes this throw.
             */
            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder()
            {
                return colorTextPlaceholder.getColor();
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontLabel1()
            {
                return fontLabel1;
            }

            public String getPrompt()
            {
                return prompt;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernResetPasswordScreen{");
                sb.append(", prompt=").append(prompt);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", colorTextPlaceholder=").append(colorTextPlaceholder);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", fontLabel1=").append(fontLabel1);
                sb.append('}');
                return sb.toString();
            }

        }

        /**
         * Token entry step, with exactly the same keys as ModernResetPasswordScreen; only the
         * registered name picks between them.
         */
        public static class ModernResetTokenScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = -6005847242551825308L;
            @JsonProperty("prompt")
            private String prompt;

            @JsonProperty("color.text.content")
            private Color colorTextContent;

            @JsonProperty("color.text.placeholder")
            private Color colorTextPlaceholder;

            @JsonProperty("font.heading1")
            private Font fontHeading1;

            @JsonProperty("font.label1")
            private Font fontLabel1;

            /**
             * Converts the stored Color to an int and needs the key to be present.
             */
            public int getColorTextContent()
            {
                return colorTextContent.getColor();
            }

            public int getColorTextPlaceholder()
            {
                return colorTextPlaceholder.getColor();
            }

            public Font getFontHeading1()
            {
                return fontHeading1;
            }

            public Font getFontLabel1()
            {
                return fontLabel1;
            }

            public String getPrompt()
            {
                return prompt;
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("ModernResetTokenScreen{");
                sb.append(", prompt=").append(prompt);
                sb.append(", fontHeading1=").append(fontHeading1);
                sb.append(", colorTextContent=").append(colorTextContent);
                sb.append(", fontLabel1=").append(fontLabel1);
                sb.append(", colorTextPlaceholder=").append(colorTextPlaceholder);
                sb.append('}');
                return sb.toString();
            }

        }

        /**
         * Suggested users list. Field names give each value's role on the screen, while the JSON
         * keys name the palette slot it comes from; for example the follow button color is read
         * from "color.link" and the cell border color from "color.accent".
         */
        public static class SuggestedUsersScreen extends LoginAndRegistrationScreen
        {
            private static final long serialVersionUID = 6892115492178535514L;

            /**
             * Unannotated, so any binding uses the field name "prompt" as the key, as with the
             * base class's unannotated fields.
             */
            private String prompt;

            /**
             * The prompt font comes from "font.header", not "font.heading1"; the heading key feeds
             * creatorFont instead.
             */
            @JsonProperty("font.header")
            private Font promptFont;

            @JsonProperty("color.text")
            private Color promptColor;

            @JsonProperty("font.heading1")
            private Font creatorFont;

            @JsonProperty("color.text.secondary")
            private Color creatorColor;

            @JsonProperty("font.label1")
            private Font userNameFont;

            @JsonProperty("color.text.label1")
            private Color userNameColor;

            @JsonProperty("font.label2")
            private Font userCaptionFont;

            @JsonProperty("color.text.label2")
            private Color userCaptionColor;

            @JsonProperty("color.link")
            private Color followButtonColor;

            @JsonProperty("color.accent")
            private Color followCellBorderColor;

            /**
             * A full Background object rather than a color, read from the dotted key
             * "background.detail" and returned as stored by its getter.
             */
            @JsonProperty("background.detail")
            private Background followCellBackground;

            /**
             * Unwraps "color.text.secondary" to an int; throws NullPointerException when that key
             * was absent.
             */
            public int getCreatorColor()
            {
                return creatorColor.getColor();
            }

            public Font getCreatorFont()
            {
                return creatorFont;
            }

            /**
             * Follow button color as an int, taken from the template's "color.link" slot.
             */
            public int getFollowButtonColor()
            {
                return followButtonColor.getColor();
            }

            public Background getFollowCellBackground()
            {
                return followCellBackground;
            }

            /**
             * Cell border color as an int, taken from the "color.accent" slot.
             */
            public int getFollowCellBorderColor()
            {
                return followCellBorderColor.getColor();
            }

            public String getPrompt()
            {
                return prompt;
            }

            public int getPromptColor()
            {
                return promptColor.getColor();
            }

            public Font getPromptFont()
            {
                return promptFont;
            }

            /**
             * Caption color comes from "color.text.label2" and pairs with the font from
             * "font.label2".
             */
            public int getUserCaptionColor()
            {
                return userCaptionColor.getColor();
            }

            public Font getUserCaptionFont()
            {
                return userCaptionFont;
            }

            /**
             * User name color comes from "color.text.label1" and pairs with the font from
             * "font.label1".
             */
            public int getUserNameColor()
            {
                return userNameColor.getColor();
            }

            public Font getUserNameFont()
            {
                return userNameFont;
            }
        }
    }

    /**
     * public class {@code FollowingStreamScreen}
     * <p/>
     * Data model for the following stream screen
     */
    public static class FollowingStreamScreen extends StreamScreen
    {
        /*package*/ static final long serialVersionUID = -4279088643656220130L;

        /**
         * Wraps the full StreamScreen text, so the output also shows the stream URL, cells and
         * icon.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("FollowingStreamScreen{");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code HashtagStreamScreen}
     * <p/>
     * Data model for the hashtag stream screen
     */
    public static class HashtagStreamScreen extends StreamScreen
    {
        /*package*/ static final long serialVersionUID = 4003702276649767402L;

        /**
         * Adds no fields; the subtype matters for the registered "hashtagStream.screen" name, and
         * isDirectoryOrStreamScreen still returns true for it through StreamScreen.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("HashtagStreamScreen{");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code NotificationsScreen}
     * <p/>
     * Data model for the notifications screen
     */
    public static class NotificationsScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = -6048307403256323728L;

        /**
         * Adds no fields; the output is the base Screen text wrapped in this class's label.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("NotificationsScreen{");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code SettingsScreen}
     * <p/>
     * Data model for a settings screen
     */
    public static class SettingsScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = 3933501985922039186L;

        /**
         * With no added fields, the type itself is what tells a settings screen apart from other
         * screens, for instance in instanceof checks.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("SettingsScreen{");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code UserProfileScreen}
     * <p/>
     * Data model for a user profile
     */
    public static class UserProfileScreen extends Screen
    {
        // Debug TAG
        private static final String TAG = "Victorious:UserProfileScreen";

        /*package*/ static final long serialVersionUID = 7709466368293483008L;
        /**
         * Snake_case keys, as in the inbox and discover screens, while the unannotated fields
         * below bind by their camelCase field names.
         */
        @JsonProperty("default_avatar_icon")
        private TemplateImage defaultAvatarIcon;

        @JsonProperty("user_icon")
        private TemplateImage userIcon;

        /**
         * Declared as Background.SolidColorBackground rather than the general Background, so its
         * getter hands back that specific type.
         */
        @JsonProperty("follow_counts_background")
        private Background.SolidColorBackground followCountsBackground;

        /**
         * Built through EditButtonStyle.forValue, so an unknown or empty style string becomes
         * UNKNOWN instead of failing deserialization.
         */
        private EditButtonStyle editButtonStyle;
        /**
         * CurrentUserProfileScreen declares its own field of this name and overrides
         * getFindFriendsIcon to return that one.
         */
        private TemplateImage findFriendsIcon;
        private StreamCell streamCell;
        private StreamHeader userProfileHeader;

        public TemplateImage getDefaultAvatarIcon()
        {
            return defaultAvatarIcon;
        }

        public UserProfileScreen.EditButtonStyle getEditButtonStyle()
        {
            return editButtonStyle;
        }

        public TemplateImage getFindFriendsIcon()
        {
            return findFriendsIcon;
        }

        public Background.SolidColorBackground getFollowCountsBackground()
        {
            return followCountsBackground;
        }

        /**
         * Cell layout used for the profile's stream; null when the template has no "streamCell".
         */
        public StreamCell getStreamCell()
        {
            return streamCell;
        }

        public TemplateImage getUserIcon()
        {
            return userIcon;
        }

        public StreamHeader getUserProfileHeader()
        {
            return userProfileHeader;
        }

        /**
         * Leaves out defaultAvatarIcon, userIcon and followCountsBackground, listing only the base
         * fields and the four unannotated ones.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("UserProfileScreen{");
            sb.append(super.toString());
            sb.append(", editButtonStyle=").append(editButtonStyle);
            sb.append(", findFriendsIcon=").append(findFriendsIcon);
            sb.append(", streamCell=").append(streamCell);
            sb.append(", userProfileHeader=").append(userProfileHeader);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Edit button look selected by a lower-case string in the template; the value is resolved
         * by forValue below.
         */
        public enum EditButtonStyle
        {
            DEFAULT("default"),
            ROUNDED("rounded"),
            UNKNOWN("");

            /**
             * The template string each constant is matched against; the comparison in forValue is
             * exact and case-sensitive.
             */
            private final String mName;

            EditButtonStyle(String name)
            {
                mName = name;
            }

            /**
             * Jackson calls this with the raw JSON string for the edit button style and uses the
             * returned constant.
             */
            @JsonCreator
            public static EditButtonStyle forValue(String strValue)
            {
                // Starts as UNKNOWN so that every path finding no match returns it.
                EditButtonStyle enumValue = EditButtonStyle.UNKNOWN;
                if ( !Utils.isEmpty(strValue) )
                {
                    // Linear scan over the constants: "rounded" returns ROUNDED at once, while
                    // "Rounded" matches nothing because equals is case-sensitive, so it logs and
                    // falls through to UNKNOWN.
                    for ( EditButtonStyle currEnum : EditButtonStyle.values() )
                    {
                        if ( currEnum.getName().equals(strValue) )
                        {
                            return currEnum;
                        }
                    }
                    // Reached only when the value was non-empty and no constant matched; the
                    // message includes the unmatched value.
                    DebugLog.error(TAG, "Unknown EditButtonStyle: " + strValue);
                }
                else
                {
                    // Empty input is logged too and then returns UNKNOWN; what counts as empty is
                    // decided by Utils.isEmpty.
                    DebugLog.error(TAG, "Empty EditButtonStyle value");
                }
                return enumValue;
            }

            /**
             * Private accessor used only by forValue for matching.
             */
            private String getName()
            {
                return mName;
            }
        }
    }

    /**
     * public class {@code StreamDirectoryScreen}
     * <p/>
     * Data model for a stream directory
     */
    public static class StreamDirectoryScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = -814584507855993455L;

        /**
         * Read from the key "streamURL" with capital URL; StreamScreen and all three directory
         * screens use this same key.
         */
        @JsonProperty("streamURL")
        private String streamUrl;

        /**
         * Cell layout for the directory's items; null when the template omits "streamCell".
         */
        private StreamCell streamCell;

        public StreamCell getStreamCell()
        {
            return streamCell;
        }

        public String getStreamUrl()
        {
            return streamUrl;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("StreamDirectoryScreen{");
            sb.append(super.toString());
            // The URL is wrapped in quotes in the output, while streamCell prints through its own
            // toString.
            sb.append(", streamUrl='").append(streamUrl).append('\'');
            sb.append(", streamCell=").append(streamCell);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code ShowcaseDirectoryScreen}
     * <p/>
     * Data model for a showcase directory
     */
    public static class ShowcaseDirectoryScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = 2229260347534830823L;

        /**
         * Same two fields and keys as StreamDirectoryScreen; the registered name alone decides
         * which of the two is built.
         */
        @JsonProperty("streamURL")
        private String streamUrl;

        private StreamCell streamCell;

        public StreamCell getStreamCell()
        {
            return streamCell;
        }

        public String getStreamUrl()
        {
            return streamUrl;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("ShowcaseDirectoryScreen{");
            sb.append(super.toString());
            sb.append(", streamUrl='").append(streamUrl).append('\'');
            sb.append(", streamCell=").append(streamCell);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code CollectionsDirectoryScreen}
     * <p/>
     * Data model for a collections directory
     */
    public static class CollectionsDirectoryScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = -2520603486869250507L;

        /**
         * Collections directories read the same "streamURL" key, and isDirectoryOrStreamScreen
         * treats this class like the other directories.
         */
        @JsonProperty("streamURL")
        private String streamUrl;

        private StreamCell streamCell;

        public StreamCell getStreamCell()
        {
            return streamCell;
        }

        public String getStreamUrl()
        {
            return streamUrl;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("CollectionsDirectoryScreen{");
            sb.append(super.toString());
            sb.append(", streamUrl='").append(streamUrl).append('\'');
            sb.append(", streamCell=").append(streamCell);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * public class {@code StreamScreen}
     * <p/>
     * Data model for a stream of sequences
     */
    public static class StreamScreen extends Screen
    {
        /*package*/ static final long serialVersionUID = 2403250147380248199L;

        /**
         * Besides the URL and cell layout, a stream carries a marquee cell and an icon for
         * creating sequences; FollowingStreamScreen and HashtagStreamScreen inherit all four.
         */
        @JsonProperty("streamURL")
        private String streamUrl;

        private TemplateImage createSequenceIcon;
        private StreamCell streamCell;
        private MarqueeCell marqueeCell;

        public TemplateImage getCreateSequenceIcon()
        {
            return createSequenceIcon;
        }

        /**
         * Returns the marquee cell as stored, or null when the template has none.
         */
        public MarqueeCell getMarqueeCell()
        {
            return marqueeCell;
        }

        public StreamCell getStreamCell()
        {
            return streamCell;
        }

        public String getStreamUrl()
        {
            return streamUrl;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("StreamScreen{");
            sb.append(super.toString());
            sb.append(", streamUrl='").append(streamUrl).append('\'');
            sb.append(", streamCell=").append(streamCell);
            sb.append(", marqueeCell=").append(marqueeCell);
            sb.append(", createSequenceIcon=").append(createSequenceIcon);
            sb.append('}');
            return sb.toString();
        }
    }

    // Sheet listing menu items with its own heading font and link and text colors. Unlike the
    // login screens, its color getters return the Color object itself, so a missing key gives null
    // instead of throwing.
    public static class CreateSheet extends Screen
    {
        /*package*/ static final long serialVersionUID = -8938458455176474259L;

        /**
         * Package-private and unannotated, so any binding uses the field name "items"; callers
         * read it through getMenuItems, whose name differs from the key.
         */
        List<Menu.MenuItem> items;

        @JsonProperty("font.heading1")
        private Font fontHeading1;

        @JsonProperty("color.link")
        private Color colorLink;

        @JsonProperty("color.text")
        private Color colorText;

        /**
         * Declared separately from the base class's background field; the getBackground override
         * returns this one, so the base field is not seen through the getter on a CreateSheet.
         */
        private Background background;

        @Override
        public Background getBackground()
        {
            return background;
        }

        public Color getColorLink()
        {
            return colorLink;
        }

        public Color getColorText()
        {
            return colorText;
        }

        public Font getFontHeading1()
        {
            return fontHeading1;
        }

        /**
         * Returns the stored list of Menu.MenuItem objects itself, not a copy, or null when
         * "items" was absent.
         */
        public List<Menu.MenuItem> getMenuItems()
        {
            return items;
        }

        @Override
        public String toString()
        {
            // Lists only this class's fields, without the base ones such as id and title, and
            // prints its own background field.
            final StringBuilder sb = new StringBuilder("CreateSheet{");
            sb.append("items=").append(items);
            sb.append(", fontHeading1=").append(fontHeading1);
            sb.append(", colorLink=").append(colorLink);
            sb.append(", colorText=").append(colorText);
            sb.append(", background=").append(background);
            sb.append('}');
            return sb.toString();
        }
    }
}
