/*
 * Polymorphic model for the login and registration setup. The base class holds the shared options:
 * forced registration, sign-in choices and the screen lists, and two variants extend it. Jackson
 * reads the name property of the JSON object to choose the class.
 * standard.loginAndRegistrationView gives the standard variant and modernLoginAndRegistration.flow
 * gives the modern one. A name that is missing or matches neither falls back to the standard
 * variant through defaultImpl.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.evlalio.util.Utils;

import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "standard.loginAndRegistrationView", value = LoginAndRegistrationView.StandardLoginAndRegistrationView.class),
        @JsonSubTypes.Type(name = "modernLoginAndRegistration.flow", value = LoginAndRegistrationView.ModernLoginAndRegistrationFlow.class),
})
@JsonTypeInfo(defaultImpl = LoginAndRegistrationView.StandardLoginAndRegistrationView.class, include = JsonTypeInfo.As.PROPERTY, property = "name", use = JsonTypeInfo.Id.NAME)
public class LoginAndRegistrationView extends Entity
{
    private static final long serialVersionUID = -4032293357620397119L;

    private boolean forceRegistration;
    private List<SignInOption> signInOptions;
    private List<Screen> registrationScreens;
    private List<Screen> loginScreens;
    private Screen landingScreen;
    private Screen resetTokenScreen;
    private Screen changePasswordScreen;

    public Screen getChangePasswordScreen()
    {
        return changePasswordScreen;
    }

    public Screen getLandingScreen()
    {
        return landingScreen;
    }

    public List<Screen> getLoginScreens()
    {
        return loginScreens;
    }

    public List<Screen> getRegistrationScreens()
    {
        return registrationScreens;
    }

    public Screen getResetTokenScreen()
    {
        return resetTokenScreen;
    }

    public List<SignInOption> getSignInOptions()
    {
        // Uses a fallback when Utils.isEmpty reports the stored list as empty, returning a new
        // fixed-size list of email followed by facebook. The stored field itself is not changed,
        // so toString still shows the raw value.
        return Utils.isEmpty(signInOptions) ? Arrays.asList(SignInOption.email, SignInOption.facebook) : signInOptions;
    }

    public boolean isForceRegistration()
    {
        return forceRegistration;
    }

    @Override
    public String toString()
    {
        return "LoginAndRegistrationView{" +
                "forceRegistration=" + forceRegistration +
                ", signInOptions=" + signInOptions +
                ", registrationScreens=" + registrationScreens +
                ", loginScreens=" + loginScreens +
                ", landingScreen=" + landingScreen +
                ", resetTokenScreen=" + resetTokenScreen +
                ", changePasswordScreen=" + changePasswordScreen +
                '}';
    }

    public static class StandardLoginAndRegistrationView extends LoginAndRegistrationView
    {
        private static final long serialVersionUID = -4442646875660867505L;
        /**
         * Boxed so that an absent value stays null and can default to true.
         * enterAboutMeOnRegistration is a primitive, so it defaults to false instead.
         */
        private Boolean confirmPassword;
        private boolean enterAboutMeOnRegistration;
        private Boolean requireProfilePicture;

        public boolean isConfirmPassword()
        {
            // Example: null gives true and Boolean.FALSE gives false. isRequireProfilePicture
            // follows the same rule.
            return confirmPassword == null ? true : confirmPassword;
        }

        public boolean isEnterAboutMeOnRegistration()
        {
            return enterAboutMeOnRegistration;
        }

        public boolean isRequireProfilePicture()
        {
            return requireProfilePicture == null ? true : requireProfilePicture;
        }

        @Override
        public String toString()
        {
            // Prints only the three fields of this variant, not the shared fields from the base
            // class.
            return "StandardLoginAndRegistrationView{" +
                    ", confirmPassword=" + confirmPassword +
                    ", enterAboutMeOnRegistration=" + enterAboutMeOnRegistration +
                    ", requireProfilePicture=" + requireProfilePicture +
                    '}';
        }
    }

    public static class ModernLoginAndRegistrationFlow extends LoginAndRegistrationView
    {
        private static final long serialVersionUID = 299911481624119120L;

        /**
         * Has no setter in this class, and its getter may return null.
         */
        Background background;

        @Nullable
        public Background getBackground()
        {
            return background;
        }

        @Override
        public String toString()
        {
            // Wraps the base class output, so the shared fields are printed before the background.
            return "ModernLoginAndRegistrationFlow{" +
                    super.toString() +
                    ", background=" + background +
                    '}';
        }
    }
}
