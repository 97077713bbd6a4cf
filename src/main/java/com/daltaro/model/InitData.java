/*
 * Startup configuration model. It holds the ad systems, app name, scaffold, tracking, owner and
 * vote types, then a style block of colors and fonts, and finally support and legal links and
 * store URLs. Getters return the stored objects and lists without copying them, and most are
 * marked NotNull or NonNull, so callers assume the data was fully populated before first use. The
 * color getters work differently: each unwraps its Color into an int through getColor, which needs
 * the matching Color field to be set.
 */
package com.daltaro.model;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class InitData extends Entity
{
    private static final long serialVersionUID = -7980868985736605171L;

    // Core
    @JsonProperty("ad_systems")
    private List<AdSystem> adSystems;
    /**
     * This only quiets the IDE's nullness inspection, which objects to a field that starts as null
     * while its getter promises non-null. It has no effect at run time.
     */
    @SuppressWarnings("NullableProblems")
    private String appName;
    @SuppressWarnings("NullableProblems")
    private Scaffold scaffold;
    /**
     * This is a primitive float, so an absent key gives 0.0f.
     */
    @JsonProperty("stream_atf_view_threshold")
    private float streamAtfViewThreshold;
    private List<VoteType> voteTypes;
    @SuppressWarnings("NullableProblems")
    private Tracking tracking;
    @SuppressWarnings("NullableProblems")
    private Owner owner;

    // Style
    private Color color;
    /**
     * Dotted names such as color.background are single literal keys at the top level of the JSON
     * object, not paths into nested objects.
     */
    @JsonProperty("color.background")
    private Color colorBackground;
    @JsonProperty("color.cancel")
    private Color colorCancel;
    @JsonProperty("color.text")
    private Color colorText;
    @JsonProperty("color.text.content")
    private Color colorTextContent;
    @JsonProperty("color.link")
    private Color colorLink;
    @JsonProperty("color.accent")
    private Color colorAccent;
    @JsonProperty("color.accent.secondary")
    private Color colorAccentSecondary;

    /**
     * Each font is its own top-level key. The getters return the Font object itself, whose
     * typeface may still be null.
     */
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.header")
    private Font fontHeader;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.heading1")
    private Font fontHeading1;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.heading2")
    private Font fontHeading2;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.heading3")
    private Font fontHeading3;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.heading4")
    private Font fontHeading4;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.paragraph")
    private Font fontParagraph;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.label1")
    private Font fontLabel1;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.label2")
    private Font fontLabel2;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.label3")
    private Font fontLabel3;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.label4")
    private Font fontLabel4;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.button1")
    private Font fontButton1;
    @SuppressWarnings("NullableProblems")
    @JsonProperty("font.button2")
    private Font fontButton2;

    @SuppressWarnings("NullableProblems")
    @JsonProperty("email.support")
    private String emailSupport;

    @SuppressWarnings("NullableProblems")
    @JsonProperty("privacyURL")
    private String privacyUrl;

    @SuppressWarnings("NullableProblems")
    @JsonProperty("tosURL")
    private String tosUrl;

    /**
     * This is the only field marked Nullable, which matches getBackground, so callers must handle
     * the case where it is absent.
     */
    @Nullable
    private Background background;

    @SuppressWarnings("NullableProblems")
    @JsonProperty("appStoreURL")
    private String appStoreUrl;

    @SuppressWarnings("NullableProblems")
    @JsonProperty("googlePlayStoreURL")
    private String googlePlayStoreUrl;

    /**
     * Returns the stored list itself, so any change a caller makes through it, where the list
     * allows changes, is seen by every later caller.
     */
    @NotNull
    public List<AdSystem> getAdSystems()
    {
        return adSystems;
    }

    @NotNull
    public String getAppName()
    {
        return appName;
    }

    @NotNull
    public String getAppStoreUrl()
    {
        return appStoreUrl;
    }

    @Nullable
    public Background getBackground()
    {
        return background;
    }

    /**
     * Throws NullPointerException if color was never set. Every color getter has this same
     * requirement for its own field and returns whatever int Color.getColor yields.
     */
    public int getColor()
    {
        return color.getColor();
    }

    public int getColorAccent()
    {
        return colorAccent.getColor();
    }

    public int getColorAccentSecondary()
    {
        return colorAccentSecondary.getColor();
    }

    public int getColorBackground()
    {
        return colorBackground.getColor();
    }

    public int getColorCancel()
    {
        return colorCancel.getColor();
    }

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

    @NotNull
    public String getEmailSupport()
    {
        return emailSupport;
    }

    /**
     * The font getters use the Android NonNull annotation, while the other getters use the
     * JetBrains NotNull. Both only inform tooling.
     */
    @NonNull
    public Font getFontButton1()
    {
        return fontButton1;
    }

    @NonNull
    public Font getFontButton2()
    {
        return fontButton2;
    }

    @NonNull
    public Font getFontHeader()
    {
        return fontHeader;
    }

    @NonNull
    public Font getFontHeading1()
    {
        return fontHeading1;
    }

    @NonNull
    public Font getFontHeading2()
    {
        return fontHeading2;
    }

    @NonNull
    public Font getFontHeading3()
    {
        return fontHeading3;
    }

    @NonNull
    public Font getFontHeading4()
    {
        return fontHeading4;
    }

    @NonNull
    public Font getFontLabel1()
    {
        return fontLabel1;
    }

    @NonNull
    public Font getFontLabel2()
    {
        return fontLabel2;
    }

    @NonNull
    public Font getFontLabel3()
    {
        return fontLabel3;
    }

    @NonNull
    public Font getFontLabel4()
    {
        return fontLabel4;
    }

    @NonNull
    public Font getFontParagraph()
    {
        return fontParagraph;
    }

    @NotNull
    public String getGooglePlayStoreUrl()
    {
        return googlePlayStoreUrl;
    }

    @NotNull
    public Owner getOwner()
    {
        return owner;
    }

    @NotNull
    public String getPrivacyUrl()
    {
        return privacyUrl;
    }

    @NotNull
    public Scaffold getScaffold()
    {
        return scaffold;
    }

    public float getStreamAtfViewThreshold()
    {
        return streamAtfViewThreshold;
    }

    @NotNull
    public String getTosUrl()
    {
        return tosUrl;
    }

    @NotNull
    public Tracking getTracking()
    {
        return tracking;
    }

    /**
     * Returns the stored list with no empty-list default, unlike the sign-in options in
     * LoginAndRegistrationView.
     */
    @NotNull
    public List<VoteType> getVoteTypes()
    {
        return voteTypes;
    }

    /**
     * Lists every field in declaration order, with nested objects printed through their own
     * toString.
     */
    @Override
    public String toString()
    {
        return "InitData{" +
                "adSystems=" + adSystems +
                ", appName='" + appName + '\'' +
                ", scaffold=" + scaffold +
                ", streamAtfViewThreshold=" + streamAtfViewThreshold +
                ", voteTypes=" + voteTypes +
                ", tracking=" + tracking +
                ", owner=" + owner +
                ", color=" + color +
                ", colorBackground=" + colorBackground +
                ", colorCancel=" + colorCancel +
                ", colorText=" + colorText +
                ", colorTextContent=" + colorTextContent +
                ", colorLink=" + colorLink +
                ", colorAccent=" + colorAccent +
                ", colorAccentSecondary=" + colorAccentSecondary +
                ", fontHeader=" + fontHeader +
                ", fontHeading1=" + fontHeading1 +
                ", fontHeading2=" + fontHeading2 +
                ", fontHeading3=" + fontHeading3 +
                ", fontHeading4=" + fontHeading4 +
                ", fontParagraph=" + fontParagraph +
                ", fontLabel1=" + fontLabel1 +
                ", fontLabel2=" + fontLabel2 +
                ", fontLabel3=" + fontLabel3 +
                ", fontLabel4=" + fontLabel4 +
                ", fontButton1=" + fontButton1 +
                ", fontButton2=" + fontButton2 +
                ", emailSupport='" + emailSupport + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", tosUrl='" + tosUrl + '\'' +
                ", background=" + background +
                ", appStoreUrl='" + appStoreUrl + '\'' +
                ", googlePlayStoreUrl='" + googlePlayStoreUrl + '\'' +
                '}';
    }
}
